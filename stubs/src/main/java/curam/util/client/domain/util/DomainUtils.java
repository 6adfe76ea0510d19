// Stand-in for the host: converts values through the converter of a registered domain.
package curam.util.client.domain.util;

import curam.util.client.domain.convert.ConversionException;
import curam.util.common.domain.DomainException;
import standin.Domain;
import standin.Host;

public final class DomainUtils {

  private DomainUtils() {
  }

  /** An empty value gives the domain default, or an error when the value is mandatory. */
  public static Object parseAndValidate(String value, String domainName, boolean mandatory)
      throws ConversionException, DomainException {
    Domain domain = Host.domain(domainName);
    if (value == null || value.isEmpty()) {
      if (mandatory) {
        throw new ConversionException(Host.MANDATORY_VALUE, domainName);
      }
      return domain.getDefault().getAssumedDefault();
    }
    return domain.getConverter().parse(value);
  }

  public static Object parseAndValidateGeneric(String value, String domainName)
      throws ConversionException, DomainException {
    return Host.domain(domainName).getConverter().parseGeneric(value);
  }

  public static String formatGeneric(Object value, String domainName)
      throws ConversionException, DomainException {
    return Host.domain(domainName).getConverter().formatGeneric(value);
  }

  public static String format(Object value, String domainName)
      throws ConversionException, DomainException {
    return Host.domain(domainName).getConverter().format(value);
  }
}
