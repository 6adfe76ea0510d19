/*
 * Renders a field as a checkbox input whose value is always "true" and registers it as a form
 * item. A toggle script is added when the last step of the target path has a predicate.
 */
package cpm.widget.renderer;

import curam.util.client.ClientException;
import curam.util.client.domain.render.edit.AbstractEditRenderer;
import curam.util.client.model.Field;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.path.Step;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class CheckboxEditListRenderer extends AbstractEditRenderer{

  /**
   * Render a boolean field type.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException {

    // USE_DEFAULT and MANDATORY count as true unless set to "false" in any letter case.
    boolean hasDefault = !"false".equalsIgnoreCase(field.getParameters()
        .getWithDefault("USE_DEFAULT"));
    boolean isMandatory = !"false".equalsIgnoreCase(field.getParameters()
        .getWithDefault("MANDATORY"));
    String value = context.getFormItemInitialValue(field, hasDefault, null);
    String label = (String) field.getParameters().get("LABEL");
    String tabIndex = field.getParameters().getWithDefault("INITIAL_FOCUS");
    String cssClass = getProperty("cssClass");
    // The id returned for the registered form item becomes the input's id and name, and is given
    // to the contract as "text".
    String targetID = context.addFormItem(field, label, null, isMandatory);
    
    contract.provide("text", targetID);
    
    Element input = fragment.getOwnerDocument().createElement("input");
    setScriptAttributes(input, field);
    input.setAttribute("type", "checkbox");
    // Register the checkbox widget against the input.
    context.includeScriptsFor(new String[] { "dijit.form.CheckBox"});
    input.setAttribute("id", targetID);
    input.setAttribute("name", targetID);
    Path targetPath = field.getBinding().getTargetPath();
    Step lastStep = targetPath.getStep(targetPath.size() - 1);
    // A non-null first predicate on the last target step adds the checkbox script, its onload call
    // and a click handler on the input.
    if ((lastStep.size() != 0) && (lastStep.getPredicate(0) != null)) {
      context.includeScriptURIs(null, new String[] { "../CPM/jscript/checkbox.js" });
      context.includeScripts(null, new String[] { "dojo.addOnLoad(function() {cpm.checkbox.onload();});" });
      input.setAttribute("onClick", "cpm.checkbox.toggle(arguments[0]);");
    }
    input.setAttribute("value", "true");
    if ((label != null) && (label.length() > 0)) {
      input.setAttribute("title", label);
    }
    // The box starts checked only when the initial value is "true" in any letter case, and it gets
    // tabindex 1 only when INITIAL_FOCUS is exactly "true".
    if ("true".equalsIgnoreCase(value)) {
      input.setAttribute("checked", "checked");
    }
    if ("true".equals(tabIndex)) {
      input.setAttribute("tabindex", "1");
    }
    if ((cssClass != null) && (cssClass.length() > 0)) {
      input.setAttribute("class", cssClass);
    }
    fragment.appendChild(input);
  }

}
