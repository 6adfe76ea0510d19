package cpm;

import curam.util.client.domain.convert.ConversionException;
import curam.util.common.message.CatalogMessageLocalizer;
import curam.util.common.message.MessageLocalizer;

/**
 * ImageConversionException This exception is thrown when the stream read is
 * not an image or an unsupported image types or unsupported dimension.
 */
public class ImageConversionException extends ConversionException {
  
  /**
   * Shared by all instances; message IDs thrown with this exception are looked up in this catalog.
   */
  private static final MessageLocalizer MESSAGE_LOCALIZER = 
    new CatalogMessageLocalizer("cpm.ErrorMessages");
  
  public ImageConversionException(int messageID) {
    super(messageID);
  }
  
  public ImageConversionException(int messageID, String[] messageArgs) {
    super(messageID, messageArgs);
  }
  
  /**
   * The single argument fills the message text, such as the allowed file types or the permitted
   * dimensions.
   */
  public ImageConversionException(int messageID, String messageArg) {
    super(messageID, messageArg);
  }
  
  /**
   * Returns the localizer for the CPM error message catalog.
   */
  public MessageLocalizer getMessageLocalizer() {
    return MESSAGE_LOCALIZER;
  }
}
