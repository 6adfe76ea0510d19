// Stand-in for the host: words messages from a resource bundle keyed by message id.
package curam.util.common.message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CatalogMessageLocalizer implements MessageLocalizer {

  private final String catalogName;

  public CatalogMessageLocalizer(String catalogName) {
    this.catalogName = catalogName;
  }

  /** An id that the catalog does not hold prints as "Error <id>" followed by its arguments. */
  public String getMessage(int messageID, String[] messageArgs) {
    if (catalogName != null) {
      try {
        String pattern = ResourceBundle.getBundle(catalogName, Locale.ENGLISH)
            .getString(String.valueOf(messageID));
        return new MessageFormat(pattern, Locale.ENGLISH).format(messageArgs);
      } catch (MissingResourceException e) {
        // Worded as an id that no catalog holds.
      }
    }
    String text = "Error " + messageID;
    return messageArgs.length == 0 ? text : text + " " + String.join(", ", messageArgs);
  }
}
