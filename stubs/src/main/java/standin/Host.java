// Stand-in for the host: knows the base domains, reads the project's registration file at start,
// and loads each plug-in it names.
package standin;

import curam.util.client.ClientException;
import curam.util.client.domain.convert.SvrBlobConverter;
import curam.util.client.domain.convert.SvrDateConverter;
import curam.util.client.domain.convert.SvrInt32Converter;
import curam.util.client.domain.convert.SvrStringConverter;
import curam.util.client.domain.defaults.SvrInt32Default;
import curam.util.client.view.AbstractComponentRenderer;
import curam.util.common.domain.DomainException;
import curam.util.common.plugin.PlugInException;
import curam.util.type.Blob;
import curam.util.type.Date;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class Host {

  /** The stand-in's own message ids; no catalog holds them. */
  public static final int INVALID_NUMBER = -90001;

  public static final int INVALID_DATE = -90002;

  public static final int MANDATORY_VALUE = -90003;

  public static final int UNKNOWN_DOMAIN = -90004;

  public static final int UNKNOWN_STYLE = -90005;

  public static final int PLUGIN_NOT_LOADED = -90006;

  public static final int CONFIGURATION_REFUSED = -90007;

  public static final int DATA_REFUSED = -90008;

  public static final int NO_VALUE = -90009;

  public static final int NO_MARSHAL = -90010;

  public static final int BAD_XML = -90011;

  /** The registration file, on the class path. */
  public static final String REGISTRATION = "plugins.properties";

  private static final Map<String, Domain> DOMAINS = new HashMap<String, Domain>();

  private static final Map<String, Style> STYLES = new HashMap<String, Style>();

  private Host() {
  }

  public static Properties registration() throws IOException {
    Properties registration = new Properties();
    try (InputStream in = Host.class.getClassLoader().getResourceAsStream(REGISTRATION)) {
      registration.load(in);
    }
    return registration;
  }

  /**
   * Registers the base domains, then the domains and styles of the registration: keys
   * domain.NAME.base, domain.NAME.SLOT (converter, default, marshal, edit-renderer,
   * view-renderer) and style.NAME name classes; a further ".property" gives a plug-in property.
   */
  public static void start(Properties registration) throws PlugInException {
    DOMAINS.clear();
    STYLES.clear();
    base("SVR_STRING", new SvrStringConverter(), fixed(""));
    base("SVR_INT32", new SvrInt32Converter(), new SvrInt32Default());
    base("SVR_DATE", new SvrDateConverter(), fixed(new Date(null)));
    base("SVR_BLOB", new SvrBlobConverter(), fixed(new Blob(new byte[0])));
    TreeSet<String> keys = new TreeSet<String>(registration.stringPropertyNames());
    for (String key : keys) {
      String[] part = key.split("\\.");
      if (part.length == 3 && part[0].equals("domain") && part[2].equals("base")) {
        DOMAINS.put(part[1], new Domain(part[1], DOMAINS.get(registration.getProperty(key))));
      }
    }
    for (String key : keys) {
      String[] part = key.split("\\.");
      if (part.length == 3 && part[0].equals("domain") && !part[2].equals("base")) {
        DOMAINS.get(part[1]).register(part[2], load(registration, key));
      } else if (part.length == 2 && part[0].equals("style")) {
        STYLES.put(part[1], new Style((AbstractComponentRenderer) load(registration, key)));
      }
    }
  }

  private static void base(String name, Converter converter, DomainDefault domainDefault) {
    Domain domain = new Domain(name, null);
    domain.register("converter", converter);
    domain.register("default", domainDefault);
    DOMAINS.put(name, domain);
  }

  private static DomainDefault fixed(final Object value) {
    return new DomainDefault() {
      public Object getAssumedDefault() {
        return value;
      }
    };
  }

  /** Creates the plug-in by class name, gives it its properties, then asks it to accept them. */
  private static PlugIn load(Properties registration, String key) throws PlugInException {
    String className = registration.getProperty(key);
    PlugIn plugIn;
    try {
      plugIn = (PlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new PlugInException(PLUGIN_NOT_LOADED, new String[] {className}, e);
    }
    for (String name : registration.stringPropertyNames()) {
      if (name.startsWith(key + ".")) {
        plugIn.setProperty(name.substring(key.length() + 1), registration.getProperty(name));
      }
    }
    if (!plugIn.acceptConfiguration()) {
      throw new PlugInException(CONFIGURATION_REFUSED, new String[] {className});
    }
    return plugIn;
  }

  public static Domain domain(String name) throws DomainException {
    Domain domain = DOMAINS.get(name);
    if (domain == null) {
      throw new DomainException(UNKNOWN_DOMAIN, String.valueOf(name));
    }
    return domain;
  }

  public static Style style(String name) throws ClientException {
    Style style = STYLES.get(name);
    if (style == null) {
      throw new ClientException(UNKNOWN_STYLE, name, null);
    }
    return style;
  }
}
