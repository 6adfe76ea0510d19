// Stand-in for the host: the message of a host exception, as its localizer words it.
package curam.util.common.message;

import curam.util.common.JDEException;

public class Message {

  private final JDEException owner;

  private final int messageID;

  private final String[] messageArgs;

  private String zeroArgument;

  public Message(JDEException owner, int messageID, String[] messageArgs) {
    this.owner = owner;
    this.messageID = messageID;
    this.messageArgs = messageArgs == null ? new String[0] : messageArgs;
  }

  /** Puts the given text, such as a field label, in front of the message. */
  public void setZeroArgument(String zeroArgument) {
    this.zeroArgument = zeroArgument;
  }

  public int getMessageID() {
    return messageID;
  }

  @Override
  public String toString() {
    String text = owner.getMessageLocalizer().getMessage(messageID, messageArgs);
    return zeroArgument == null ? text : zeroArgument + ": " + text;
  }
}
