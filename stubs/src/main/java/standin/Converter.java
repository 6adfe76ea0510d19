// Stand-in for the host: a domain's converter between the generic, display and typed forms.
package standin;

import curam.util.client.domain.convert.ConversionException;

import java.util.Locale;

public abstract class Converter extends PlugIn {

  /** The typed value in the form a user sees. */
  public abstract String format(Object data) throws ConversionException;

  /** The typed value of what a user typed. */
  public abstract Object parse(String data) throws ConversionException;

  /** The typed value in the form the server sends and receives. */
  public abstract String formatGeneric(Object data) throws ConversionException;

  /** The typed value of what the server sent. */
  public abstract Object parseGeneric(String data) throws ConversionException;

  /** Checks a value before it is taken; the base converters take every value. */
  public void preValidate(Object data) throws ConversionException {
  }

  /** The stand-in's locale is fixed to English. */
  public Locale getLocale() {
    return Locale.ENGLISH;
  }
}
