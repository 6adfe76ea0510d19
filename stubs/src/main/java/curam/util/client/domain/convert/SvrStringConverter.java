// Stand-in for the host: the converter of SVR_STRING, a string the same in every form.
package curam.util.client.domain.convert;

import standin.Converter;

public class SvrStringConverter extends Converter {

  public String format(Object data) throws ConversionException {
    return (String) data;
  }

  public Object parse(String data) throws ConversionException {
    return data;
  }

  public String formatGeneric(Object data) throws ConversionException {
    return (String) data;
  }

  public Object parseGeneric(String data) throws ConversionException {
    return data;
  }
}
