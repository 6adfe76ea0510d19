// Stand-in for the host: a page with one field of a domain, rendered to HTML and submitted back
// through the domain's marshal.
package standin;

import curam.util.client.ClientException;
import curam.util.client.model.ComponentBuilderFactory;
import curam.util.client.model.Field;
import curam.util.client.model.FieldBuilder;
import curam.util.client.model.FormItem;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.JDEException;
import curam.util.common.path.Path;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class Page {

  static final Path SOURCE_PATH = new Path("/page/cluster/field/source");

  static final Path TARGET_PATH = new Path("/page/cluster/field/target");

  private final Domain domain;

  private final Document document;

  private final RendererContext context;

  private final DocumentFragment fragment;

  /** Renders the field; it has a target path when its domain has an edit renderer. */
  public Page(String domainName, String value) throws Exception {
    domain = Host.domain(domainName);
    FieldBuilder builder = ComponentBuilderFactory.createFieldBuilder();
    builder.setDomain(domain);
    builder.setSourcePath(SOURCE_PATH);
    if (domain.getEditRenderer() != null) {
      builder.setTargetPath(TARGET_PATH);
    }
    Field field = builder.getComponent();
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    context = new RendererContext(new DataAccessor(SOURCE_PATH, value, domain.getMarshal()));
    fragment = document.createDocumentFragment();
    context.render(field, fragment, new RendererContract());
  }

  /** The whole page: the scripts in the head, the rendered field in the body's form. */
  public String html() throws Exception {
    Element html = append(document, "html");
    Element head = append(html, "head");
    for (String uri : context.getScriptURIs()) {
      append(head, "script").setAttribute("src", uri);
    }
    for (String script : context.getScripts()) {
      append(head, "script").setTextContent(script);
    }
    Element form = append(append(html, "body"), "form");
    form.setAttribute("method", "post");
    form.appendChild(fragment);
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.METHOD, "html");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    StringWriter text = new StringWriter();
    transformer.transform(new DOMSource(document), new StreamResult(text));
    return text.toString();
  }

  private static Element append(org.w3c.dom.Node parent, String name) {
    Document owner = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    return (Element) parent.appendChild(owner.createElement(name));
  }

  /**
   * Hands the marshal the posted "name=value" lines of the page's form items, in posted order,
   * keyed by each form item's target path from step 4 on; returns the XML it assembles.
   */
  public String submit(List<String> posted) throws JDEException {
    if (domain.getMarshal() == null) {
      throw new ClientException(Host.NO_MARSHAL, domain.getName(), null);
    }
    LinkedHashMap<Path, FormItem> formItems = new LinkedHashMap<Path, FormItem>();
    for (String line : posted) {
      int equals = line.indexOf('=');
      FormItem formItem = equals < 0 ? null : context.getFormItems().get(line.substring(0, equals));
      if (formItem != null) {
        formItem.setValue(line.substring(equals + 1));
        formItems.put(formItem.getTargetPath().subPath(TARGET_PATH.size()), formItem);
      }
    }
    return domain.getMarshal().assemble(formItems);
  }
}
