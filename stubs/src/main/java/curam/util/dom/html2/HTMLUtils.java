// Stand-in for the host: appends text to an element.
package curam.util.dom.html2;

import org.w3c.dom.Element;

public final class HTMLUtils {

  private HTMLUtils() {
  }

  /** Appends the text as a text node; null appends nothing. */
  public static void appendTextNode(Element element, String text) {
    if (text != null) {
      element.appendChild(element.getOwnerDocument().createTextNode(text));
    }
  }

  public static void appendText(Element element, String text) {
    appendTextNode(element, text);
  }
}
