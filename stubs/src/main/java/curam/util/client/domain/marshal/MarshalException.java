// Stand-in for the host: an error of a domain marshal reading or assembling its XML.
package curam.util.client.domain.marshal;

import curam.util.common.path.DataAccessException;

public class MarshalException extends DataAccessException {

  public MarshalException(int messageID) {
    super(messageID, null, null);
  }

  public MarshalException(int messageID, Throwable cause, String[] messageArgs) {
    super(messageID, messageArgs, cause);
  }
}
