// Stand-in for the host: the configuration, a JVM system property of the key's name if set, else
// the project's settings file.
package curam.util.configuration;

import java.util.Properties;

public class CuramConfiguration {

  private final Properties settings;

  CuramConfiguration(Properties settings) {
    this.settings = settings;
  }

  public String getString(String key) {
    return System.getProperty(key, settings.getProperty(key));
  }
}
