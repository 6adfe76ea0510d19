package cpm.widget.renderer;

import curam.client.util.StringHelper;
import curam.client.util.XmlUtils;
import curam.util.client.ClientException;
import curam.util.client.domain.render.view.AbstractViewRenderer;
import curam.util.client.model.Field;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.plugin.PlugInException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This renderer outputs an attention icon whose tooltip is read from the source XML
 */
public class OpenInvestigationsIncidentsIconRenderer extends AbstractViewRenderer {

  /** The attribute that specifies the tooltip */
  private static final String TOOLTIP = "tooltip";

  /**
   * Outputs nothing when the bound value is null or empty. Otherwise it parses the value as XML
   * and shows one attention icon.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Get the XML
    Path sourcePath = field.getBinding().getSourcePath();
    String xmlString = context.getDataAccessor().get(sourcePath);

    // Handle empty strings
    if (StringHelper.isEmpty(xmlString)) {
      return;
    }

    // Parse the XML
   Document document = XmlUtils.parseXmlText(xmlString);
   Element openInvestigationsIncidentsIcon = document.getDocumentElement();

   // A missing tooltip attribute yields an empty string, so the alt text is then empty.
   String tooltip =
     openInvestigationsIncidentsIcon.getAttribute(OpenInvestigationsIncidentsIconRenderer.TOOLTIP);

   // Create the icon
   Element img = fragment.getOwnerDocument().createElement("img");

   // The image path is relative to the page's URL.
   img.setAttribute("src", "../Images/icon_attention.png");
   img.setAttribute("alt", tooltip);
   img.setAttribute("style", "vertical-align: middle");

   // Append the icon to the fragment
   fragment.appendChild(img);
  }
}
