// Stand-in for the host: reads the project's settings file, settings.properties on the class path.
package curam.util.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class CuramConfigurationUtil {

  private CuramConfigurationUtil() {
  }

  public static CuramConfiguration getConfiguration() {
    Properties settings = new Properties();
    try (InputStream in = CuramConfigurationUtil.class.getClassLoader()
        .getResourceAsStream("settings.properties")) {
      settings.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new CuramConfiguration(settings);
  }
}
