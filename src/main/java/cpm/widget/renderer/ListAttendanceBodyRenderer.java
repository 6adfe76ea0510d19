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
 * Renders a container as a list table with a two-row header. Ordinary columns span both header
 * rows. Two grouped cells, hours attended and hours unattended, each cover an hours and a minutes
 * sub-column.
 */
public class ListAttendanceBodyRenderer extends AbstractComponentRenderer{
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

    /* Declaring strings for multi headed table. */
    String hoursAttendedTitle = new String();
    // These titles start empty, so the grouped cells and sub-header cells are always written, even
    // when no label-property field is present.
    String hoursUnattendedTitle = new String();
    String hoursTitle = new String();
    String minsTitle = new String();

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
        // Like the ordinary columns, it covers the sub-header row as well.
        th.setAttribute("rowspan" , "2");
        tr.appendChild(th);
        continue;
      }


      // Hidden columns get no header cell, and the th created above is dropped.
      if(!"true".equals(field.getParameters().get("hidden-column"))){
        String label =
          (String)field.getParameters().get("LABEL");
        String property = 
            (String)field.getParameters().get("PROPERTY");

        /* Basic table header setup. */
        if(null == property){
        // A field without PROPERTY is an ordinary column. Its rowspan of 2 makes it cover the
        // sub-header row as well.
        Element span = fragment.getOwnerDocument().createElement("span");
        th.appendChild(span);
        HTMLUtils.appendTextNode(span, label);

          /* Simple row data to span multiple table headers. */
          String columnType =
            (String)field.getParameters().get("COLUMNTYPE");
          // Only typed columns get the fixed 10% width.
          if(columnType != null && columnType.length() > 0){
            th.setAttribute("class", "field " + columnType + "-header");
            th.setAttribute("rowspan" , "2");
            th.setAttribute("style" , "width:10%");
          }else{
            th.setAttribute("class", "field");
            th.setAttribute("rowspan" , "2");
          }
          tr.appendChild(th);
          continue;
        }

        /* Properties that identify what table headers should exist and where. */
        if("hoursattended-label-property".equals(property)){
          // Label-property fields supply titles only and produce no header cell of their own. Both
          // kinds set the hours and minutes labels, so the later one in the container wins. A
          // field with any other PROPERTY gets no header cell.
          hoursAttendedTitle = (String) field.getParameters().get(
              "LABEL");
          hoursTitle = (String) field.getParameters().get(
              "HOURS_LABEL");
          minsTitle = (String) field.getParameters().get(
              "MINUTES_LABEL");
        }
        if("hoursunattended-label-property".equals(property)){
          hoursUnattendedTitle = (String) field.getParameters().get(
              "LABEL");
          hoursTitle = (String) field.getParameters().get(
              "HOURS_LABEL");
          minsTitle = (String) field.getParameters().get(
              "MINUTES_LABEL");
        }
      }
    }

    /* First grouped header cell in the first header row. */
    Element hoursAttendedHeader = fragment.getOwnerDocument().createElement("th");
    // The grouped cells are appended after all single cells, so they always sit at the right end
    // of the first row. Each has colspan 2, giving four leaf columns in the second row.
    hoursAttendedHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(hoursAttendedHeader, hoursAttendedTitle);
    hoursAttendedHeader.setAttribute("style" , "width:25%");
    hoursAttendedHeader.setAttribute("colspan" , "2");
    tr.appendChild(hoursAttendedHeader);

    /* Second grouped header cell in the first header row. */
    Element hoursUnattendedHeader = fragment.getOwnerDocument().createElement("th");
    hoursUnattendedHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(hoursUnattendedHeader, hoursUnattendedTitle);
    hoursUnattendedHeader.setAttribute("style" , "width:25%");
    hoursUnattendedHeader.setAttribute("colspan" , "2");
    tr.appendChild(hoursUnattendedHeader);

    /* Second header row, Always used for Attendance and Absence table. */
    tr = fragment.getOwnerDocument().createElement("tr");
    // This row holds only the four sub-headers. The rowspan-2 cells fill the rest of its width.
    thead.appendChild(tr);

    Element attendedHoursHeader = fragment.getOwnerDocument().createElement("th");
    attendedHoursHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(attendedHoursHeader, hoursTitle);
    tr.appendChild(attendedHoursHeader);

    Element attendedMinutesHeader = fragment.getOwnerDocument().createElement("th");
    attendedMinutesHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(attendedMinutesHeader, minsTitle);
    tr.appendChild(attendedMinutesHeader);

    Element unattendedHoursHeader = fragment.getOwnerDocument().createElement("th");
    unattendedHoursHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(unattendedHoursHeader, hoursTitle);
    tr.appendChild(unattendedHoursHeader);

    Element unattendedMinutesHeader = fragment.getOwnerDocument().createElement("th");
    unattendedMinutesHeader.setAttribute("class", "field");
    HTMLUtils.appendTextNode(unattendedMinutesHeader, minsTitle);
    tr.appendChild(unattendedMinutesHeader);

    /* Body */
    Element tbody = fragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);

    /* check how many rows are required. */
    int rows = context.getDataAccessor().count(
      ((Field)container.getComponents().get(1))
        .getBinding().getSourcePath());

    // The row count comes from the second component's source path. The container therefore needs
    // at least two components, and component 1 must be a Field with a source path. Rows are
    // numbered from 1, and that number is the index applied to every path.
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


      for(Component field : container.getComponents()){
        /*
         * update cell's source path (copy the field builder and make modifications.)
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
        // Indexing the path with i makes each cell read row i. A field without a source path keeps
        // none, and its readonly lookup is skipped.
        if (null != sourcePath) {
          cellSourcePath = sourcePath.applyIndex(0, i, true);
          fBuilder.setSourcePath(cellSourcePath);
        }
        /* get the flag in hand. */
        String readOnly = null;
        // The readonly flag is read per row from "readonly" under the cell's source path. Only the
        // exact text "true" counts.
        if (null != cellSourcePath) {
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
            // The hidden input carries this row's value under a form item registered as
            // "readonly". It is appended to the fragment outside the table, after the list div.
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

        // newField carries row-indexed paths. For readonly rows it has no target path.
        Field newField = (Field) fBuilder.getComponent();

        // A hidden column's value travels only in a hidden input, with no td. The header also
        // skips hidden columns, so the visible cells stay aligned.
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

        /* Add classes to appropriate items. */
        String label = (String)field.getParameters().get("LABEL");
        // A selection column takes precedence over a label match. Labels are matched by exact
        // display text, so changing a label's text changes the cell class.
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
        // The field is rendered into its own fragment so it can be wrapped in a link when needed.
        context.render(newField, fieldFragment, contract.createSubcontract());
        // The href is the url parameter followed by the value at the field's user-object path for
        // row i. The user object must be a Path whenever url is set.
        if (field.getParameters().get("url") != null) {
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
