// Stand-in for the host: what a renderer provides to the one that called it.
package curam.util.client.view;

import java.util.HashMap;
import java.util.Map;

public class RendererContract {

  private final Map<String, String> provided = new HashMap<String, String>();

  public void provide(String name, String value) {
    provided.put(name, value);
  }

  public RendererContract createSubcontract() {
    return new RendererContract();
  }
}
