// Stand-in for the host: what every plug-in has, its properties and its configuration check.
package standin;

import curam.util.common.plugin.PlugInException;

import java.util.Properties;

public abstract class PlugIn {

  private final Properties properties = new Properties();

  public void setProperty(String name, String value) {
    properties.setProperty(name, value);
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  /** Called once the properties are set; false or an exception stops the start. */
  public boolean acceptConfiguration() throws PlugInException {
    return true;
  }
}
