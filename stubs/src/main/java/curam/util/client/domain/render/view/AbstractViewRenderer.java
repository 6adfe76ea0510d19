// Stand-in for the host: renders a field that only shows its value.
package curam.util.client.domain.render.view;

import curam.util.client.ClientException;
import curam.util.client.model.Field;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.plugin.PlugInException;
import standin.PlugIn;

import org.w3c.dom.DocumentFragment;

public abstract class AbstractViewRenderer extends PlugIn {

  public abstract void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException;
}
