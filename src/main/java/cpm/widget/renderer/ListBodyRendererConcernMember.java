/*
 * Renders a container of fields as an HTML list table with a select-all checkbox in the header and
 * one body row per data entry, each cell drawn by its field's own renderer with binding paths
 * indexed to that row. A header pass builds cells for selection and visible labelled columns and
 * decides, through a "rowsPresent" parameter, whether the body is filled at all. The body pass
 * counts entries at the second component's source path, then for each row and column reuses one
 * FieldBuilder to index the paths, emitting hidden inputs for hidden columns and rendered,
 * optionally linked, cells for the rest.
 */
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
 * acceptData admits only Container data, which is what lets render cast its component to Container
 * without a check.
 */
public class ListBodyRendererConcernMember extends AbstractComponentRenderer {

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // The header checkbox's onClick calls CheckAll, so the script holding it is included with the
    // page.
    context.includeScriptURIs(null,
      new String[]{"../CPM/jscript/checkbox.js"});

    Container container = (Container) component;
    // One builder serves every cell of every row; each cell reloads it with copy(field) before
    // setting its own indexed paths.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    /* list */
    Element div = fragment.getOwnerDocument().createElement("div");
    div.setAttribute("class", "list");
    /* OPTIONAL: width-style. */
    div.setAttribute("style", "width:99.80%");
    fragment.appendChild(div);

    Element table = fragment.getOwnerDocument().createElement("table");
    /* id referenced by the CheckAll script of the header checkbox. */
    table.setAttribute("id", "listConcernMemberTableID1");

    table.setAttribute("cellspacing", "0");
    div.appendChild(table);

    Element thead = fragment.getOwnerDocument().createElement("thead");
    table.appendChild(thead);

    Element tr = fragment.getOwnerDocument().createElement("tr");
    thead.appendChild(tr);

    Element th = null;
    // Starts true; it turns false only for a column that is labelled, not hidden and carries a
    // "rowsPresent" parameter, whatever that parameter's value is.
    Boolean rowsPresent = true;

    /* Creates the header row. */
    for (Component field : container.getComponents()) {

      /* check the select row */
      if ("true".equals(field.getParameters().get("selection-column"))) {
        th = fragment.getOwnerDocument().createElement("th");
        Element cb = fragment.getOwnerDocument().createElement("input");
        cb.setAttribute("type", "checkbox");
        cb.setAttribute("name", "mainCheckbox");
        // The table id given here matches the id set on the table above, so CheckAll is pointed at
        // this table's rows.
        cb.setAttribute("onClick", "CheckAll(this,'listConcernMemberTableID1')");
        th.appendChild(cb);

        th.setAttribute("class", "multiselect first-header");

      } else if (field.getParameters().get("LABEL") != null
          && !"true".equals(field.getParameters().get("hidden-column"))) {
        // Hidden columns get no header cell, as they get no td in the body.
        /* a "rowsPresent" parameter on any column suppresses the body rows. */
        if (field.getParameters().get("rowsPresent") != null) {
          rowsPresent = false;
        }
        th = fragment.getOwnerDocument().createElement("th");
        Element span = fragment.getOwnerDocument().createElement("span");
        th.appendChild(span);
        HTMLUtils.appendTextNode(span,
            (String) field.getParameters().get("LABEL"));
        String columnType = (String) field.getParameters().get("COLUMNTYPE");
        if (columnType != null && columnType.length() > 0) {
          th.setAttribute("class", "field " + columnType + "-header");
        } else {
          th.setAttribute("class", "field");
        }

      }

      /* Append the TH tag into TR tag */
      if (th != null) {
        tr.appendChild(th);
      }
    }

    /* Body */
    Element tbody = fragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tbody);
    // The row count comes from the second component's source path, so the container needs at least
    // two components and that one must be a bound Field; a count of zero leaves the tbody empty.
    if (rowsPresent) {

      /* check how many rows are required. */
      int rows = context.getDataAccessor().count(
          ((Field) container.getComponents().get(1)).getBinding()
              .getSourcePath());

      // i is both the 1-based row number and the index passed to applyIndex. With three rows the
      // classes are odd, even, odd-last-row; with one row the only class is odd-last-row.
      for (int i = 1; i <= rows; i++) {
        /* add a row. */
        tr = fragment.getOwnerDocument().createElement("tr");
        tbody.appendChild(tr);
        String rowCssClass = "";
        if (i % 2 == 0) {
          // set row class to "even".
          rowCssClass = "even";
        } else {
          // set row class to "odd".
          rowCssClass = "odd";
        }

        if (i == rows) {
          rowCssClass = rowCssClass + "-last-row";
        }
        tr.setAttribute("class", rowCssClass);

        for (Component field : container.getComponents()) {

          /* cell. */
          Element td = null;

          /* Add the TD tags for whether the col is hidden or not */
          if (!"true".equals(field.getParameters().get("hidden-column"))) {
            // Hidden columns get no td; they still go through the path and hidden-input steps
            // below.
            td = fragment.getOwnerDocument().createElement("td");

            /* add the cell's css class. */
            String cssClass = "";
            // The selection flag wins first, then an exact label match. A column labelled
            // "Completion" with COLUMNTYPE "date" gets "codetable date-field"; an unlabelled
            // column with no type gets just "field".
            String label = (String) field.getParameters().get("LABEL");
            if ("true".equals(field.getParameters().get("selection-column"))) {
              cssClass = "multiselect center";
            } else if ("Completion".equals(label)) {
              cssClass = "codetable";
            } else {
              cssClass = "field";
            }

            String columnType =
              (String) field.getParameters().get("COLUMNTYPE");
            if (columnType != null && columnType.length() > 0) {
              cssClass = cssClass + " " + columnType + "-field";

            }

            td.setAttribute("class", cssClass);
          }

          /* Append the TD tag into TR tag */
          if (td != null) {
            tr.appendChild(td);

          }

          // Source and target paths are both indexed with the row number i, so the rendered widget
          // reads and posts this row's value rather than the list-level path.
          fBuilder.copy(field);
          if (((Field) field).getBinding().getSourcePath() != null) {
            fBuilder.setSourcePath(((Field) field).getBinding().getSourcePath()
                .applyIndex(0, i, true));

          }
          /* re-append index in targetPath. */
          Path targetPath = ((Field) field).getBinding().getTargetPath();
          if (null != targetPath) {
            fBuilder.setTargetPath(targetPath.applyIndex(0, i, true));

          }

          DocumentFragment fieldFragment =
            fragment.getOwnerDocument().createDocumentFragment();

          // A hidden column renders nothing visible: a hidden input registered through addFormItem
          // carries the row's value so it is posted with the form, and it goes on the top-level
          // fragment rather than into the row.
          if ("true".equals(field.getParameters().get("hidden-column"))) {
            Element hiddenElement = fragment.getOwnerDocument().createElement("input");

            String hiddenElementTargetID =
              context.addFormItem((Field) fBuilder.getComponent(), null, null);
            hiddenElement.setAttribute("id", hiddenElementTargetID);
            hiddenElement.setAttribute("name", hiddenElementTargetID);
            hiddenElement.setAttribute("type", "hidden");
            hiddenElement.setAttribute(
                "value",
                context.getDataAccessor().get(
                    ((Field) field).getBinding().getSourcePath()
                        .applyIndex(0, i, true)));
            fragment.appendChild(hiddenElement);

          } else {
            // Each visible cell is drawn by whatever renderer the context picks for the indexed
            // field, under a subcontract of this renderer's contract.
            context.render(fBuilder.getComponent(), fieldFragment,
                contract.createSubcontract());

          }
          // A "url" parameter wraps the rendered content in a link whose href is that url followed
          // by the value read at the field's user object, which must then be a Path, indexed to
          // this row.
          if ((field.getParameters().get("url")) != null) {
            Element a = fragment.getOwnerDocument().createElement("a");
            a.setAttribute("href", (String) field.getParameters().get("url")
                + context.getDataAccessor().get(
                    ((Path) field.getUserObject()).applyIndex(0, i, true)));
            a.setAttribute("class", "field-link");
            a.appendChild(fieldFragment);

            /* append the link into the cell. */
            td.appendChild(a);
            tr.appendChild(td);

          } else {
            if (td != null) {
              td.appendChild(fieldFragment);

            }
          }
        }
      }
    }
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
    // Both checks must pass: the data has to be a Container and the base renderer must also accept
    // it.
    return data instanceof Container && super.acceptData(data);
  }
}
