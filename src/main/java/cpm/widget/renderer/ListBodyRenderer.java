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

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a container as a list table with one header row and one body row per entry of the second
 * component's source path.
 */
public class ListBodyRenderer extends AbstractComponentRenderer{

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The cast has no check here; acceptData admits only Containers.
    Container container = (Container) component;
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    /* list */
    Element div = fragment.getOwnerDocument().createElement("div");
    div.setAttribute("class", "list");
    /* OPTIONAL: width-style. */
    div.setAttribute("style" , "width:99.80%");
    fragment.appendChild(div);

    Element table = fragment.getOwnerDocument().createElement("table");
    table.setAttribute("cellspacing" , "0");
    div.appendChild(table);

    Element thead = fragment.getOwnerDocument().createElement("thead");
    table.appendChild(thead);

    Element tr = fragment.getOwnerDocument().createElement("tr");
    thead.appendChild(tr);

    /* Creates the header row. */
    for(Component field : container.getComponents()){
      Element th = fragment.getOwnerDocument().createElement("th");

      // A selection column shows its label followed by a check box. It is handled before the
      // hidden-column test.
      if("true".equals(field.getParameters().get("selection-column"))){
        HTMLUtils.appendTextNode(th, (String)field.getParameters().get("LABEL"));
        Element cb = fragment.getOwnerDocument().createElement("input");
        cb.setAttribute("type","checkbox");
        th.appendChild(cb);

        th.setAttribute("class", "multiselect first-header");
        tr.appendChild(th);
        continue;
      }

      // Hidden columns get no header cell, matching the body, where they produce no td.
      if(!"true".equals(field.getParameters().get("hidden-column"))){
        Element span = fragment.getOwnerDocument().createElement("span");
        th.appendChild(span);
        HTMLUtils.appendTextNode(span, (String) field.getParameters().get("LABEL"));
        String columnType =
            (String)field.getParameters().get("COLUMNTYPE");
        if(columnType != null && columnType.length() > 0){
          th.setAttribute("class", "field " + columnType + "-header");
        }else{
          th.setAttribute("class", "field");
        }

        tr.appendChild(th);
      }
    }

    /* Body */
    Element tbody = fragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);

    /* check how many rows are required. */
    int rows = context.getDataAccessor().count(
      ((Field)container.getComponents().get(1))
        .getBinding().getSourcePath());

    // The row count comes from component 1's source path. There must be at least two components,
    // and component 1 must be a Field with a source path. Rows are 1-based, and i is the index
    // applied to every path.
    for(int i = 1; i <= rows; i++){
      /* add a row. */
      tr = fragment.getOwnerDocument().createElement("tr");
      tbody.appendChild(tr);
      String rowCssClass = "";
      // Example: 3 rows give odd, even, odd-last-row. A single row gives odd-last-row. Zero rows
      // leave the tbody empty.
      if(i % 2 == 0){
        //set row class to "even".
        rowCssClass = "even";
      } else {
        //set row class to "odd".
        rowCssClass = "odd";
      }

      if(i==rows){
        rowCssClass = rowCssClass + "-last-row";
      }
      tr.setAttribute("class", rowCssClass);


      for (Component field : container.getComponents()) {
        /*
         * update cell's source path (copy the field builder and make
         * modifications.)
         */

        /*
         * get the original and modified paths in hand. If "readonly" is true, we
         * need to add a hidden element with the original target path, except for
         * hidden elements, which are already hidden.
         */

        fBuilder.copy(field);
        if (((Field) field).getBinding().getSourcePath() != null) {
          fBuilder.setSourcePath(((Field) field).getBinding().getSourcePath()
              .applyIndex(0, i, true));
        }

        /* fix readonly fields, re-append index in targetPath. */
        fBuilder.copy(field);
        /*
         * use the field builder for a few seconds, turn it's path into an
         * indexed path
         */
        Path sourcePath = ((Field) field).getBinding().getSourcePath();
        Path cellSourcePath = null;
        if (null != sourcePath) {
          // Each cell reads row i. A field without a source path skips the readonly lookup.
          cellSourcePath = sourcePath.applyIndex(0, i, true);
          fBuilder.setSourcePath(cellSourcePath);
        }
        /* get the flag in hand. */
        String readOnly = null;
        if (null != cellSourcePath) {
          // Only an exact "true" under "readonly" at the row's source path makes the cell
          // readonly.
          readOnly = context.getDataAccessor().get(
              cellSourcePath.extendPath(new String[]{"readonly"}));
        }

        /*
         * note: this path ("targetPath") is the key to this renderer. This is
         * the key piece of data we are deriving from this source context
         */
        Path targetPath = ((Field) field).getBinding().getTargetPath();
        if (null != targetPath) {
          Path cellTargetPath = targetPath.applyIndex(0, i, true);
          fBuilder.setTargetPath(cellTargetPath);

          if ("true".equals(readOnly)) {
            /*
             * if a target path exists (for a binding), but the flag says
             * "readonly" corresponding to the flag, this flag states, that the
             * renderer does not have modification ability. but this does not
             * mean the data should not be submitted.
             */
            Path path = null;
            // The row's value is posted through a hidden input registered as "readonly". The input
            // sits in the fragment outside the table, after the list div.
            Field newField = (Field) fBuilder.getComponent();
            Element hiddenElement = fragment.getOwnerDocument().createElement(
                "input");
            String hiddenElementTargetID = context.addFormItem(newField, null,
                "readonly");
            hiddenElement.setAttribute("id", hiddenElementTargetID);
            hiddenElement.setAttribute("name", hiddenElementTargetID);

            hiddenElement.setAttribute("type", "hidden");
            hiddenElement.setAttribute("value", context.getDataAccessor()
                .get(newField.getBinding().getSourcePath()));
            fragment.appendChild(hiddenElement);

            /*
             * the field becomes a submit-only field: its value is carried by
             * the hidden element above.
             */
            fBuilder.copy(newField);
            /* clear this path since the field is readonly now. */
            fBuilder.setTargetPath(path);
          }
        }

        // newField has row-indexed paths. For readonly rows its target path is cleared.
        Field newField = (Field) fBuilder.getComponent();

        // A hidden column produces only a hidden input and no td.
        if("true".equals(newField.getParameters().get("hidden-column"))){
          Element hiddenElement = fragment.getOwnerDocument().createElement("input");
          String hiddenElementTargetID = context.addFormItem(newField, null, null);
          hiddenElement.setAttribute("id", hiddenElementTargetID);
          hiddenElement.setAttribute("name", hiddenElementTargetID);

          hiddenElement.setAttribute("type", "hidden");
          hiddenElement.setAttribute("value", context.getDataAccessor().get(newField.getBinding().getSourcePath()));
          fragment.appendChild(hiddenElement);
          continue;
        }

        /* cell. */
        Element td = fragment.getOwnerDocument().createElement("td");
        /* add the cell's css class. */
        String cssClass = "";
        String label = (String)field.getParameters().get("LABEL");

        // Selection takes precedence. After that, the exact label text decides the codetable
        // class.
        if("true".equals(field.getParameters().get("selection-column"))){
          cssClass = "multiselect center";
        }else if ("Attendance".equals(label) || "Absence Reason".equals(label)){
          cssClass = "codetable";
        }else{
          cssClass = "field";
        }

        String columnType =
            (String)field.getParameters().get("COLUMNTYPE");
        if(columnType != null && columnType.length() > 0){
          cssClass = cssClass + " " + columnType + "-field";
        }
        td.setAttribute("class", cssClass);
        tr.appendChild(td);

        DocumentFragment fieldFragment = fragment.getOwnerDocument()
            .createDocumentFragment();
        context.render(newField, fieldFragment, contract.createSubcontract());
        // The href is the url parameter followed by the value at the user-object path for row i.
        // The user object must be a Path when url is set.
        if ((field.getParameters().get("url")) != null) {
          Element a = fragment.getOwnerDocument().createElement("a");
          a.setAttribute("href",
              (String) field.getParameters().get("url")
                  + context.getDataAccessor().get(
                      ((Path) field.getUserObject()).applyIndex(0, i, true)));
          a.setAttribute("class", "field-link");
          a.appendChild(fieldFragment);

          /* append the link into the cell. */
          td.appendChild(a);
        } else {
          td.appendChild(fieldFragment);
        }
      }
    }
  }

  /**
   * Only Containers are accepted, because render casts the component to Container.
   */
  @Override
  public boolean acceptData(Object data) throws PlugInException {
    return data instanceof Container && super.acceptData(data);
  }
}
