// Stand-in for the host: URL-encodes a part of a request in UTF-8.
package curam.omega3.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class RequestUtils {

  private RequestUtils() {
  }

  public static String escapeURL(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }
}
