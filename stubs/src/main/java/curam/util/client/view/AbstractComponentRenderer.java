// Stand-in for the host: renders a container in a list style.
package curam.util.client.view;

import curam.util.client.ClientException;
import curam.util.client.model.Component;
import curam.util.common.path.DataAccessException;
import curam.util.common.plugin.PlugInException;
import standin.PlugIn;

import org.w3c.dom.DocumentFragment;

public abstract class AbstractComponentRenderer extends PlugIn {

  public abstract void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException;

  /** Whether this renderer takes the component; checked before each render. */
  public boolean acceptData(Object data) throws PlugInException {
    return true;
  }
}
