// Stand-in for the host: a value that cannot be read at a path.
package curam.util.common.path;

import curam.util.common.JDEException;

public class DataAccessException extends JDEException {

  public DataAccessException(int messageID, String[] messageArgs, Throwable cause) {
    super(messageID, messageArgs, cause);
  }
}
