/*
 * Builds a members list as a container of column fields and renders it into the given fragment.
 * The number of member name entries under the field's source path chooses the layout. With rows,
 * it adds a selection column, visible name and role columns, hidden columns bound to the role,
 * concern role ID and name target paths, and completion and units-required columns. With no rows,
 * it adds only labelled header columns marked rowsPresent="false". Labels come from general text
 * resources named by widget properties, and acceptConfiguration checks that four of those
 * properties are set.
 */
package cpm.widget.renderer;

import curam.util.client.ClientException;
import curam.util.client.domain.render.edit.AbstractEditRenderer;
import curam.util.client.model.ComponentBuilderFactory;
import curam.util.client.model.ContainerBuilder;
import curam.util.client.model.Field;
import curam.util.client.model.FieldBuilder;
import curam.util.client.path.util.ClientPaths;
import curam.util.client.view.RendererContext;
import curam.util.client.view.RendererContract;
import curam.util.common.domain.DomainException;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;
import curam.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

public class ConcernMemberEditRenderer extends AbstractEditRenderer {

  /**
   * Renders the layout for the concern member details list.
   * 
   * @see curam.util.client.domain.render.edit.AbstractEditRenderer#render(curam.util.client.model.Field,
   *      org.w3c.dom.DocumentFragment,
   *      curam.util.client.view.RendererContext,
   *      curam.util.client.view.RendererContract)
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // One field builder serves every column. Each column's domain, paths, parameters and user
    // object are set on it before getComponent adds that column to the container.
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Get the child paths for the name.
    Path nameSourcePath = field.getBinding().getSourcePath().extendPath("member[partyName][]");
    // The count of partyName entries decides the branch; zero gives the header-only layout below.
    int count = context.getDataAccessor().count(nameSourcePath);

    if (count > 0) {
      // Each member attribute gets a source path for reading and a target path for its posted
      // value, with the same member[...][] step on both sides.
      Path nameTargetPath = field.getBinding().getTargetPath().extendPath("member[partyName][]");

      Path roleSourcePath = field.getBinding().getSourcePath().extendPath("member[role][]");
      Path roleTargetPath = field.getBinding().getTargetPath().extendPath("member[role][]");

      Path concernRoleIDSourcePath = field.getBinding().getSourcePath().extendPath(
          "member[partyConcernRoleID][]");
      Path concernRoleIDTargetPath = field.getBinding().getTargetPath().extendPath(
          "member[partyConcernRoleID][]");

      // The selection column gets a target path but no source path.
      Path selectTargetPath = field.getBinding().getTargetPath().extendPath("member[selected][]");

      Path completionSourcePath = field.getBinding().getSourcePath().extendPath(
          "member[completion][]");
      Path completionTargetPath = field.getBinding().getTargetPath().extendPath(
          "member[completion][]");

      Path unitsReqSourcePath = field.getBinding().getSourcePath().extendPath(
          "member[unitsRequired][]");
      Path unitsReqTargetPath = field.getBinding().getTargetPath().extendPath(
          "member[unitsRequired][]");

      // Labels are looked up under the general resources path extended by the text-resource1
      // property, then by each column's own label property.
      Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource1"));

      // Get the 'item selected' field
      String domainName = "CPM_WIDGET_BOOLEAN";
      // The selection column uses the fixed CPM_WIDGET_BOOLEAN domain. Here and for each column
      // below, a failed domain lookup becomes ClientException -121717 carrying the domain name.
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("select-label-property"))));

      fBuilder.setTargetPath(selectTargetPath);
      // selection-column and COLUMNTYPE=first are set on this column only; COLUMNTYPE=last goes on
      // the final column.
      fBuilder.setParameter("selection-column","true");
      
      fBuilder.setParameter("COLUMNTYPE","first");
      cBuilder.add(fBuilder.getComponent());
      

      // Get the 'name' field
      domainName = context.getDataAccessor().get(nameSourcePath.extendPath("domain"));

      // For data columns the domain name is read from the "domain" child of the source path, and
      // the cell values come from its "value" child.
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(nameSourcePath.extendPath("value"));
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("name-label-property"))));

      // Store the concern role ID source path in the user object.
      fBuilder.setUserObject(concernRoleIDSourcePath);
      cBuilder.add(fBuilder.getComponent());

      // Get the 'role' field
      domainName = context.getDataAccessor().get(roleSourcePath.extendPath("domain"));
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(roleSourcePath.extendPath("value"));
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("role-label-property"))));

      // Pass in parent field object to allow for hyperlinks in each row.
      // Used to store the field objects in the user object of the instance
      // context.
      fBuilder.setUserObject(field);
      cBuilder.add(fBuilder.getComponent());

      // Hidden field for the target path
      domainName = context.getDataAccessor().get(roleSourcePath.extendPath("domain"));
      // This hidden role column reads the same role source as the visible one and also binds the
      // role target path.
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(roleSourcePath.extendPath("value"));
      fBuilder.setTargetPath(roleTargetPath);
      fBuilder.setParameter("hidden-column", "true");

      // Pass in parent field object to allow for hyperlinks in each row.
      // Used to store the field objects in the user object of the instance
      // context.
      fBuilder.setUserObject(field);
      cBuilder.add(fBuilder.getComponent());

      // This hidden column for the concern role ID is bound to both its source and target paths,
      // and its user object is the parent field, as in the role columns.
      domainName = context.getDataAccessor().get(concernRoleIDSourcePath.extendPath("domain"));
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(concernRoleIDSourcePath.extendPath("value"));
      fBuilder.setTargetPath(concernRoleIDTargetPath);
      fBuilder.setParameter("hidden-column", "true");

      // Pass in parent field object to allow for hyperlinks in each row.
      // Used to store the field objects in the user object of the instance
      // context.
      fBuilder.setUserObject(field);
      cBuilder.add(fBuilder.getComponent());

      // Hidden field for the target path
      domainName = context.getDataAccessor().get(nameSourcePath.extendPath("domain"));
      // This hidden name column is bound to the name target path and follows the same pattern as
      // the hidden role column.
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(nameSourcePath.extendPath("value"));
      fBuilder.setTargetPath(nameTargetPath);
      fBuilder.setParameter("hidden-column", "true");

      // Pass in parent field object to allow for hyperlinks in each row.
      // Used to store the field objects in the user object of the instance
      // context.
      fBuilder.setUserObject(field);
      cBuilder.add(fBuilder.getComponent());

      // Get the 'Completion' field
      domainName = context.getDataAccessor().get(
          completionSourcePath.extendPath("domain"));
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      // Completion is bound to both source and target paths and has its own label.
      fBuilder.setSourcePath(completionSourcePath.extendPath("value"));
      fBuilder.setTargetPath(completionTargetPath);
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("completion-label-property"))));
      cBuilder.add(fBuilder.getComponent());

      // Get the 'unitsRequired' field
      domainName = context.getDataAccessor().get(unitsReqSourcePath.extendPath("domain"));
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717, String.valueOf(domainName), e);
      }
      fBuilder.setSourcePath(unitsReqSourcePath.extendPath("value"));
      // Units required is bound the same way as completion and is labelled from
      // unitsrequired-label-property.
      fBuilder.setTargetPath(unitsReqTargetPath);
      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("unitsrequired-label-property"))));
      fBuilder.setParameter("COLUMNTYPE","last");
      cBuilder.add(fBuilder.getComponent());
    } else {

      // With no member rows, only header cells are built. They get labels and rowsPresent="false",
      // and this branch sets no domain or paths on the builder.
      Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource1"));
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("select-label-property"))));
      fBuilder.setParameter("selection-column","true");
      fBuilder.setParameter("rowsPresent","false");
      cBuilder.add(fBuilder.getComponent());
      
      // Name Header
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("name-label-property"))));
      fBuilder.setParameter("rowsPresent","false");
      cBuilder.add(fBuilder.getComponent());

      // Role header
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("role-label-property"))));
      fBuilder.setParameter("rowsPresent","false");
      cBuilder.add(fBuilder.getComponent());

      // Completion header
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("completion-label-property"))));
      fBuilder.setParameter("rowsPresent","false");
      cBuilder.add(fBuilder.getComponent());

      // Units Required Header
      fBuilder.setParameter("LABEL",context.getDataAccessor().get(textPath.extendPath(getProperty("unitsrequired-label-property"))));
      fBuilder.setParameter("rowsPresent","false");
      fBuilder.setParameter("COLUMNTYPE","last");
      cBuilder.add(fBuilder.getComponent());
    }

    // The container is styled and rendered into its own fragment with a subcontract of the
    // caller's contract, and that fragment is then appended to the target.
    cBuilder.setStyle(context.getStyle("concernmember-list-body-layout"));
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();
    context.render(cBuilder.getComponent(), listBodyFragment, contract.createSubcontract());
    fragment.appendChild(listBodyFragment);

  }

  /**
   * Checks the parameters passed from the widget definition to the plugin
   * 
   */
  public boolean acceptConfiguration() throws PlugInException {
    // Each of the four column label properties must be set. The first missing one throws
    // PlugInException -121526 naming this class and the property.
    if (getProperty("name-label-property") == null) {
      throw new PlugInException(-121526, new String[]
        { this.getClass().getName(), "name-label-property" });
    }
    if (getProperty("role-label-property") == null) {
      throw new PlugInException(-121526, new String[]
        { this.getClass().getName(), "role-label-property" });
    }
    if (getProperty("completion-label-property") == null) {
      throw new PlugInException(-121526, new String[]
        { this.getClass().getName(), "completion-label-property" });
    }
    if (getProperty("unitsrequired-label-property") == null) {
      throw new PlugInException(-121526, new String[]
        { this.getClass().getName(), "unitsrequired-label-property" });
    }
    
    // Reached only when all four label properties are present.
    return true;
  }

}
