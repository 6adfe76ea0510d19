// Stand-in for the host: the checked exception of every host error, with its message and chain.
package curam.util.common;

import curam.util.common.message.CatalogMessageLocalizer;
import curam.util.common.message.Message;
import curam.util.common.message.MessageLocalizer;

public class JDEException extends Exception {

  /** Host ids are in no catalog, so they print as "Error <id>" and their arguments. */
  private static final MessageLocalizer HOST_LOCALIZER = new CatalogMessageLocalizer(null);

  private final Message message;

  private JDEException next;

  public JDEException(int messageID, String[] messageArgs, Throwable cause) {
    super(null, cause);
    message = new Message(this, messageID, messageArgs);
  }

  public JDEException(int messageID, String... messageArgs) {
    this(messageID, messageArgs, null);
  }

  public Message getMessageObject() {
    return message;
  }

  public MessageLocalizer getMessageLocalizer() {
    return HOST_LOCALIZER;
  }

  @Override
  public String getMessage() {
    return message.toString();
  }

  /**
   * Links this exception behind the given one and returns it, so the last one added heads the
   * chain.
   */
  public JDEException addException(JDEException exception) {
    exception.next = this;
    return exception;
  }

  public JDEException getNextException() {
    return next;
  }
}
