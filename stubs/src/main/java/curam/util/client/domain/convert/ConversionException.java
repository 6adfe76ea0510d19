// Stand-in for the host: a value that its domain's converter cannot take.
package curam.util.client.domain.convert;

import curam.util.common.JDEException;

public class ConversionException extends JDEException {

  public ConversionException(int messageID) {
    super(messageID);
  }

  public ConversionException(int messageID, String[] messageArgs) {
    super(messageID, messageArgs);
  }

  public ConversionException(int messageID, String messageArg) {
    super(messageID, messageArg);
  }
}
