/*
 * Shows a rich-text description on a view page. render reads the bound source value and passes
 * non-empty text through SecurityUtils.filterACF. It writes the result inside a div, between
 * processing instructions that switch output escaping off and back on, so the filtered text is
 * emitted as markup rather than as escaped characters.
 */
package cpm.widget.renderer;

import curam.util.client.ClientException;
import curam.util.client.domain.render.view.AbstractViewRenderer;
import curam.util.client.model.Field;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.plugin.PlugInException;
import curam.util.dom.html2.HTMLUtils;
import curam.widget.render.utils.SecurityUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renderer to display the service description in a view page.
 *
 */
public class ServiceViewRichTextRenderer extends AbstractViewRenderer {

  /**
   * {@inheritDoc}
   */
  public void render(Field field, DocumentFragment rootNode,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

      String desc =
        context.getDataAccessor().get(field.getBinding().getSourcePath());

      Element wrapper =
        rootNode.getOwnerDocument().createElement("div");
      // The height is built as text: "100" becomes the attribute value "100px".
      String iframeHeight = "100";
      wrapper.setAttribute("class", "rich-text");
      wrapper.setAttribute("height", iframeHeight + "px");

      rootNode.appendChild(wrapper);
      String filteredDesc = new String();

      // Only non-empty text goes through filterACF; an empty string is written unchanged.
      if (desc.length()>0) {

        filteredDesc = SecurityUtils.filterACF(desc);
      } else {
        filteredDesc = desc;
      }
      // These are the standard JAXP processing-instruction names for turning output escaping off
      // and on. Text appended between them is serialized as-is, and the second instruction
      // restores escaping for anything after it.
      wrapper.appendChild(rootNode.getOwnerDocument().
          createProcessingInstruction
          ("javax.xml.transform.disable-output-escaping", ""));
      HTMLUtils.appendText(wrapper, filteredDesc);
      wrapper.appendChild(rootNode.getOwnerDocument().
          createProcessingInstruction
          ("javax.xml.transform.enable-output-escaping", ""));
    }
}
