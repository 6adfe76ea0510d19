// Stand-in for the host: filters rich text to safe markup, handed on to jsoup.
package curam.widget.render.utils;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public final class SecurityUtils {

  private SecurityUtils() {
  }

  public static String filterACF(String html) {
    return Jsoup.clean(html, Safelist.relaxed());
  }
}
