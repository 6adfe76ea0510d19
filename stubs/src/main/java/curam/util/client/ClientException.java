// Stand-in for the host: an error while rendering a page.
package curam.util.client;

import curam.util.common.JDEException;

public class ClientException extends JDEException {

  public ClientException(int messageID, String messageArg, Throwable cause) {
    super(messageID, new String[] {messageArg}, cause);
  }
}
