// Stand-in for the host: the converter of SVR_INT32, plain digits to the server, the locale's
// number format to the user.
package curam.util.client.domain.convert;

import standin.Converter;
import standin.Host;

import java.text.NumberFormat;
import java.text.ParsePosition;

public class SvrInt32Converter extends Converter {

  public String format(Object data) throws ConversionException {
    return NumberFormat.getIntegerInstance(getLocale()).format(data);
  }

  /** The whole text must be a whole number in the int range. */
  public Object parse(String data) throws ConversionException {
    ParsePosition position = new ParsePosition(0);
    Number number = NumberFormat.getIntegerInstance(getLocale()).parse(data, position);
    if (number == null || position.getIndex() != data.length()
        || number.longValue() != number.intValue()) {
      throw new ConversionException(Host.INVALID_NUMBER, data);
    }
    return Integer.valueOf(number.intValue());
  }

  public String formatGeneric(Object data) throws ConversionException {
    return String.valueOf(data);
  }

  public Object parseGeneric(String data) throws ConversionException {
    try {
      return Integer.valueOf(data);
    } catch (NumberFormatException e) {
      throw new ConversionException(Host.INVALID_NUMBER, data);
    }
  }
}
