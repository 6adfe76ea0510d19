// Stand-in for the host: words a message id and its arguments.
package curam.util.common.message;

public interface MessageLocalizer {

  String getMessage(int messageID, String[] messageArgs);
}
