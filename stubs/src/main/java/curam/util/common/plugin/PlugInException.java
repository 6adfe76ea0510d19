// Stand-in for the host: a plug-in that refuses its configuration or cannot be loaded.
package curam.util.common.plugin;

import curam.util.common.JDEException;

public class PlugInException extends JDEException {

  public PlugInException(int messageID, String... messageArgs) {
    super(messageID, messageArgs);
  }

  public PlugInException(int messageID, String[] messageArgs, Throwable cause) {
    super(messageID, messageArgs, cause);
  }
}
