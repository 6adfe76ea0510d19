package cpm;

import curam.util.client.domain.convert.ConversionException;
import curam.util.client.domain.convert.SvrInt32Converter;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Maps the sentinel to and from an empty field so an optional integer can hold no value.
 */
public class OptionalIntegerConverter extends SvrInt32Converter {

  @Override
  public Object parse(String data) throws ConversionException {

    // Input equal to the sentinel is rejected, since it would display as empty afterwards.
    Number value = parseNumber(data, getLocale(), true);
    if ((null != value) && (value.intValue() == CPMClientConst.kIntegerSentinelValue)) {
      throw new ConversionException(-122107);
    } else {
      return super.parse(data);
    }
  }

  @Override
  public String format(Object data) throws ConversionException {
      // Both null and the sentinel format as an empty string.
      if ((null != data) && (false == data.equals(new Integer(CPMClientConst.kIntegerSentinelValue)))) {
        return super.format(data);
      } else {
        return "";
      }
  }

  /**
   * Returns null for empty text, trailing characters or a non-integral value; super.parse then
   * handles that input.
   */
  private Number parseNumber(String s, java.util.Locale locale, boolean integer) {
    if (!s.equals("")) {
        NumberFormat numberFormat = NumberFormat.getInstance(locale);
       
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = numberFormat.parse(s, parsePosition);
       
        // The entire string must be consumed into the number. If there is any
        // left over, then reject it.
        if (parsePosition.getIndex() == s.length()) {
          
          // If we wanted an integer and got one, return it
          if ((integer && (number instanceof Long))
              || (!integer && (number instanceof Double))) {
            return number;
          } else if (!integer && (number instanceof Long)) {
            // We wanted a double, and got a long. So return a Double
            return new Double(number.doubleValue());
          }
        }
    }
   
    // Getting from here means it was an invalid number
    return null;
  }


}
