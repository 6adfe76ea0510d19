package cpm.widget.renderer;

import curam.util.client.ClientException;
import curam.util.client.model.Component;
import curam.util.client.model.ComponentBuilderFactory;
import curam.util.client.model.Container;
import curam.util.client.model.Field;
import curam.util.client.model.FieldBuilder;
import curam.util.client.view.AbstractComponentRenderer;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.plugin.PlugInException;
import curam.util.dom.html2.HTMLUtils;

import java.util.Iterator;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a container as a "list" div that holds a table. The header has one cell per visible
 * field, and the body has one row per list entry with one cell per visible field.
 */
public class ListBodyRendererResponseScore extends AbstractComponentRenderer{

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Setup variables
    Component field; // iterator
    Container container = (Container) component; // The container to render
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder(); // builder for the fields

    // Create List
    Element div = fragment.getOwnerDocument().createElement("div");
    div.setAttribute("class","list");
    div.setAttribute("style", "width:99.80%");
    fragment.appendChild(div);

    // Create Table
    Element table = fragment.getOwnerDocument().createElement("table");
    table.setAttribute("cellspacing", "0");
    div.appendChild(table);

    // Create Table Header
    Element thead = fragment.getOwnerDocument().createElement("thead");
    table.appendChild(thead);

    Element tr = fragment.getOwnerDocument().createElement("tr");
    thead.appendChild(tr);

    // Create Header Td contents
    Iterator fieldIterator = container.getComponents().iterator();
    while ( fieldIterator.hasNext() ) {
      field  = (Component) fieldIterator.next();
      Element th = fragment.getOwnerDocument().createElement("th");

      // Hidden columns get no header cell, and the th built above is dropped. This keeps the
      // header cells lined up with the body cells, which skip the same columns.
      if(!"true".equals(field.getParameters().get("hidden-column"))){
        // Create Span
        Element span = fragment.getOwnerDocument().createElement("span");
        th.appendChild(span);

        // Create Label for the Header
        HTMLUtils.appendTextNode(span, (String) field.getParameters().get("LABEL"));

        // Set the classes for the td elements based
        // on column type so that field alignment can
        // be enforced using CSS
        String columnType = (String) field.getParameters().get("COLUMNTYPE");
        if (columnType!=null && columnType.length()>0){
          // A COLUMNTYPE of "first" gives "field first-header". Body cells get the matching
          // "first-field" class.
          th.setAttribute("class", "field "+columnType+"-header");
        } else {
          th.setAttribute("class", "field");
        }

        // Attach th to the tr
        tr.appendChild(th);
      }
    }

    // Create Table Body
    Element tbody = fragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);

    // The row count is read from the source path of the second component. So the container must
    // hold at least two components, and the second must be a Field with a source path. A count of
    // zero leaves the body empty.
    int rows = context.getDataAccessor().count(((Field)container.getComponents().get(1)).getBinding().getSourcePath());

    // Rows are numbered from 1, and that number is the index applied to every indexed path below.
    for(int i=1; i<=rows;i++){
      // Create Row for each item in list
      tr = fragment.getOwnerDocument().createElement("tr");
      tbody.appendChild(tr);

      // Set the class for the row
      String rowCssClass = "";
      // With three rows the classes are "odd", "even" and "odd-last-row". The last row gets one
      // combined class, not two.
      if (i%2==0)
        rowCssClass = "even";
      else
        rowCssClass = "odd";
      // If last row add the last-row css class
      if (i==rows){
        rowCssClass = rowCssClass+"-last-row";
      }
      // Set the class of the row
      tr.setAttribute("class", rowCssClass);

      // A fresh iterator is needed per row, because the one used for the header is already
      // exhausted.
      fieldIterator = container.getComponents().iterator();
      while ( fieldIterator.hasNext()) {
        field = (Component) fieldIterator.next();
        // Copy the field and compute the sourcePath and indexed targetPaths
        fBuilder.copy(field);
        // get source path and apply index
        if (((Field)field).getBinding().getSourcePath()!=null){
          fBuilder.setSourcePath(((Field)field).getBinding().getSourcePath().applyIndex(0, i, true));
        }
        fBuilder.copy(field);
        // get source path and apply index
        Path sourcePath = ((Field)field).getBinding().getSourcePath();
        // Stays null for fields with no source path, and such cells then skip the read-only
        // lookup.
        Path cellSourcePath = null;
        if (sourcePath!=null){
          cellSourcePath = sourcePath.applyIndex(0, i, true);
          fBuilder.setSourcePath(cellSourcePath);
        }
        String readOnly = null;
        if (cellSourcePath !=null){
          // The per-row read-only flag sits beside the cell value. Only the exact string "true"
          // makes the cell read-only.
          readOnly = context.getDataAccessor().get(cellSourcePath.extendPath("readonly"));
        }
        // get target path and apply index
        Path targetPath = ((Field)field).getBinding().getTargetPath();
        if (targetPath!=null){
          Path cellTargetPath = targetPath.applyIndex(0, i, true);
          fBuilder.setTargetPath(cellTargetPath);

          // Handle read only cases
          if ("true".equals(readOnly)){
            Path path = null;
            Field newField = (Field) fBuilder.getComponent();
            Element hiddenElement = fragment.getOwnerDocument().createElement("input");
            String hiddenElementTargetID =
              context.addFormItem(newField, null, "readonly");
            hiddenElement.setAttribute("id", hiddenElementTargetID);
            hiddenElement.setAttribute("name", hiddenElementTargetID);
            hiddenElement.setAttribute("type", "hidden");
            hiddenElement.setAttribute("value", context.getDataAccessor().get(
              newField.getBinding().getSourcePath()));
            // Hidden inputs go at the top level of the fragment, after the list div, not inside a
            // cell.
            fragment.appendChild(hiddenElement);

            // Clear the target path so the rendered field adds no second
            // input with the same name as the hidden input
            fBuilder.copy(newField);
            fBuilder.setTargetPath(path);
          }
        }  // end get target path and apply index
        Field newField = (Field)fBuilder.getComponent();

        // Hidden columns are written as hidden inputs
        if ("true".equals(newField.getParameters().get("hidden-column"))){
          Element hiddenElement = fragment.getOwnerDocument().createElement("input");
          String hiddenElementTargetID =
            context.addFormItem(newField, null, null);
          hiddenElement.setAttribute("id", hiddenElementTargetID);
          hiddenElement.setAttribute("name", hiddenElementTargetID);
          hiddenElement.setAttribute("type", "hidden");
          hiddenElement.setAttribute("value", context.getDataAccessor().get(
            newField.getBinding().getSourcePath()));
          fragment.appendChild(hiddenElement);
        } else {
          // Render each field in the row
          Element td = fragment.getOwnerDocument().createElement("td");
          String cssClass = "field";

          // Set the classes for the td elements based
          // on column type so that field alignment can
          // be enforced using CSS
          String columnType = (String) field.getParameters().get("COLUMNTYPE");
          if (columnType!=null && columnType.length()>0){
            cssClass = cssClass +" "+columnType+"-field";
          }
          td.setAttribute("class", cssClass);
          tr.appendChild(td);
          // Rendered into its own fragment so it can be wrapped in a link when needed.
          DocumentFragment fieldFragment = fragment.getOwnerDocument().createDocumentFragment();
          context.render(newField, fieldFragment, contract.createSubcontract());
          // When a "url" parameter is present, the user object must be a Path. The link is the url
          // followed by the value at that path for this row.
          if (field.getParameters().get("url")!=null){
            Element a = fragment.getOwnerDocument().createElement("a");
            a.setAttribute("href",(String) field.getParameters().get("url")
              +context.getDataAccessor().get(((Path) field.getUserObject()).applyIndex(0, i, true)));
            a.setAttribute("class","field-link");
            a.appendChild(fieldFragment);
            td.appendChild(a);
          }else{
            td.appendChild(fieldFragment);
          }
        }

      }
    }// row for each data item
  }

  /**
   * Only containers are accepted, because render casts the component to Container.
   */
  @Override
  public boolean acceptData(Object data) throws PlugInException {
    return data instanceof Container && super.acceptData(data);
  }

}
