// Stand-in for the host: string checks.
package curam.client.util;

public final class StringHelper {

  private StringHelper() {
  }

  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }
}
