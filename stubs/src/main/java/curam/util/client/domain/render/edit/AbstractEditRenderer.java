// Stand-in for the host: renders a field that takes input.
package curam.util.client.domain.render.edit;

import curam.util.client.ClientException;
import curam.util.client.model.Field;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.plugin.PlugInException;
import standin.PlugIn;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public abstract class AbstractEditRenderer extends PlugIn {

  public abstract void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException;

  /** The stand-in runs no client-side toolkit, so it adds no script attributes. */
  protected void setScriptAttributes(Element element, Field field) {
  }
}
