// Stand-in for the host: the parameters of a component.
package standin;

import java.util.HashMap;
import java.util.Map;

public class Parameters extends HashMap<String, String> {

  private static final Map<String, String> DEFAULTS =
      Map.of("USE_DEFAULT", "true", "MANDATORY", "false", "INITIAL_FOCUS", "false");

  /** The value, else the host default. */
  public String getWithDefault(String name) {
    return containsKey(name) ? get(name) : DEFAULTS.get(name);
  }
}
