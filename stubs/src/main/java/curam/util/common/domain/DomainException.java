// Stand-in for the host: an unknown domain or a domain default that cannot be given.
package curam.util.common.domain;

import curam.util.common.JDEException;

public class DomainException extends JDEException {

  public DomainException(int messageID, String... messageArgs) {
    super(messageID, messageArgs);
  }
}
