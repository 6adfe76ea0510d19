// Stand-in for the host: the converter of SVR_DATE, yyyyMMdd to the server, dd/MM/yyyy to the
// user, both parsed strictly; the empty string is the zero date.
package curam.util.client.domain.convert;

import curam.util.type.Date;
import standin.Converter;
import standin.Host;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public class SvrDateConverter extends Converter {

  private static final DateTimeFormatter DISPLAY =
      DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

  private static final DateTimeFormatter GENERIC =
      DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

  public String format(Object data) throws ConversionException {
    return write(data, DISPLAY);
  }

  public Object parse(String data) throws ConversionException {
    return read(data, DISPLAY);
  }

  public String formatGeneric(Object data) throws ConversionException {
    return write(data, GENERIC);
  }

  public Object parseGeneric(String data) throws ConversionException {
    return read(data, GENERIC);
  }

  private static String write(Object data, DateTimeFormatter form) {
    LocalDate date = ((Date) data).getValue();
    return date == null ? "" : form.format(date);
  }

  private static Date read(String data, DateTimeFormatter form) throws ConversionException {
    try {
      return new Date(data.isEmpty() ? null : LocalDate.parse(data, form));
    } catch (DateTimeParseException e) {
      throw new ConversionException(Host.INVALID_DATE, data);
    }
  }
}
