// Stand-in for the host: what renderers use while a page is rendered; it dispatches each
// component to its renderer and registers the page's form items and scripts.
package curam.util.client.view;

import curam.util.client.ClientException;
import curam.util.client.model.Component;
import curam.util.client.model.Container;
import curam.util.client.model.Field;
import curam.util.client.model.FormItem;
import curam.util.client.domain.util.DomainUtils;
import curam.util.common.JDEException;
import curam.util.common.domain.DomainException;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.plugin.PlugInException;
import standin.DataAccessor;
import standin.Domain;
import standin.Host;
import standin.Style;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class RendererContext {

  private final DataAccessor dataAccessor;

  private final Map<String, FormItem> formItems = new LinkedHashMap<String, FormItem>();

  private final Set<String> scriptURIs = new LinkedHashSet<String>();

  private final Set<String> scripts = new LinkedHashSet<String>();

  public RendererContext(DataAccessor dataAccessor) {
    this.dataAccessor = dataAccessor;
  }

  public DataAccessor getDataAccessor() {
    return dataAccessor;
  }

  public Domain getDomain(String name) throws DomainException {
    return Host.domain(name);
  }

  public Style getStyle(String name) throws ClientException {
    return Host.style(name);
  }

  /**
   * A container goes to its style's renderer; a field to its domain's edit renderer when it has a
   * target path, else to the view renderer, else to the default: a text input or a span.
   */
  public void render(Component component, DocumentFragment fragment, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    if (component instanceof Container) {
      AbstractComponentRenderer renderer = ((Container) component).getStyle().getRenderer();
      if (!renderer.acceptData(component)) {
        throw new ClientException(Host.DATA_REFUSED, renderer.getClass().getName(), null);
      }
      renderer.render(component, fragment, this, contract);
      return;
    }
    Field field = (Field) component;
    Domain domain = field.getDomain();
    boolean hasTarget = field.getBinding().getTargetPath() != null;
    if (hasTarget && domain.getEditRenderer() != null) {
      domain.getEditRenderer().render(field, fragment, this, contract);
    } else if (domain.getViewRenderer() != null) {
      domain.getViewRenderer().render(field, fragment, this, contract);
    } else {
      String value = getFormItemInitialValue(field,
          !"false".equalsIgnoreCase(field.getParameters().getWithDefault("USE_DEFAULT")), null);
      Element element = fragment.getOwnerDocument().createElement(hasTarget ? "input" : "span");
      if (hasTarget) {
        String id = addFormItem(field, null, null);
        element.setAttribute("type", "text");
        element.setAttribute("id", id);
        element.setAttribute("name", id);
        element.setAttribute("value", value);
      } else {
        element.setTextContent(value);
      }
      fragment.appendChild(element);
    }
  }

  /** The value at the field's source path; without one, the formatted domain default. */
  public String getFormItemInitialValue(Field field, boolean useDefault, Object unused)
      throws ClientException, DataAccessException {
    Path sourcePath = field.getBinding().getSourcePath();
    if (sourcePath != null) {
      return dataAccessor.get(sourcePath);
    }
    if (!useDefault) {
      return "";
    }
    String domainName = field.getDomain().getName();
    try {
      return DomainUtils.format(DomainUtils.parseAndValidate("", domainName, false), domainName);
    } catch (JDEException e) {
      throw new ClientException(Host.NO_VALUE, domainName, e);
    }
  }

  public String addFormItem(Field field, String label, String extension) {
    return addFormItem(field, label, extension, false);
  }

  /**
   * Registers the field's target path, with the extension as one more step, and returns its text
   * as the input's id; a field without a target path registers nothing.
   */
  public String addFormItem(Field field, String label, String extension, boolean mandatory) {
    Path targetPath = field.getBinding().getTargetPath();
    if (targetPath == null) {
      return "";
    }
    if (extension != null) {
      targetPath = targetPath.extendPath(extension);
    }
    formItems.put(targetPath.toString(), new FormItem(targetPath, field.getDomain().getName(),
        label != null ? label : field.getParameters().get("LABEL")));
    return targetPath.toString();
  }

  public Map<String, FormItem> getFormItems() {
    return formItems;
  }

  /** Toolkit widget modules: the stand-in loads no client-side toolkit. */
  public void includeScriptsFor(String[] widgetTypes) {
  }

  public void includeScriptURIs(Object unused, String[] uris) {
    scriptURIs.addAll(Arrays.asList(uris));
  }

  public void includeScripts(Object unused, String[] texts) {
    scripts.addAll(Arrays.asList(texts));
  }

  public Set<String> getScriptURIs() {
    return scriptURIs;
  }

  public Set<String> getScripts() {
    return scripts;
  }
}
