// Stand-in for the host: the converter of SVR_BLOB, bytes carried as ISO-8859-1 text.
package curam.util.client.domain.convert;

import curam.util.type.Blob;
import standin.Converter;

import java.nio.charset.StandardCharsets;

public class SvrBlobConverter extends Converter {

  public String format(Object data) throws ConversionException {
    return new String(((Blob) data).copyBytes(), StandardCharsets.ISO_8859_1);
  }

  public Object parse(String data) throws ConversionException {
    return new Blob(data.getBytes(StandardCharsets.ISO_8859_1));
  }

  public String formatGeneric(Object data) throws ConversionException {
    return format(data);
  }

  public Object parseGeneric(String data) throws ConversionException {
    return parse(data);
  }
}
