/*
 * Builds a container of list columns describing completed training for a set of members, and hands
 * it to the context to render with the "recordcompleted-list-body-layout" style, appending the
 * result to the caller's fragment. The bound field's source and target paths are extended into
 * per-member list paths; each column reads its value from a "value" child and its domain name from
 * a "domain" child. When members exist, it adds a selection column, visible name and role columns,
 * hidden role, concern role ID and name columns, then units and date columns. Otherwise it adds
 * five label-only columns.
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

public class RecordCompletedTrainingRenderer extends AbstractEditRenderer{

  @Override
  public void render(Field component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    // Setup variables
    ContainerBuilder cBuilder =
      ComponentBuilderFactory.createContainerBuilder(); // container builder

    // One builder is reused for every column with no reset call between them. Whether a path, user
    // object or parameter such as COLUMNTYPE or hidden-column set for one column carries into the
    // next depends on FieldBuilder, so keep each block's setter order when editing.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder(); // field builder
    String domainName; // holds domainname

    // The trailing [] leaves the member index open. ListBodyRendererResponseScore, for example,
    // fills index 0 with applyIndex(0, i, true) for each row i from 1 up to the count.
    Path nameSourcePath = component.getBinding().getSourcePath().extendPath("member[partyName][]");
    // The count of member names picks the branch: with 3 members the full row columns are built,
    // and with 0 only header columns are.
    if (context.getDataAccessor().count(nameSourcePath)>0){
      Path nameTargetPath = component.getBinding().getTargetPath().extendPath("member[partyName][]");
      Path roleSourcePath = component.getBinding().getSourcePath().extendPath("member[role][]");
      Path roleTargetPath = component.getBinding().getTargetPath().extendPath("member[role][]");
      Path concernRoleIDSourcePath = component.getBinding().getSourcePath().extendPath("member[partyConcernRoleID][]");
      Path concernRoleIDTargetPath = component.getBinding().getTargetPath().extendPath("member[partyConcernRoleID][]");
      // The selection column only gets this target path, with no matching source path.
      Path selectTargetPath = component.getBinding().getTargetPath().extendPath("member[selected][]");
      Path unitsCompletedSourcePath = component.getBinding().getSourcePath().extendPath("member[unitsCompleted][]");
      Path unitsCompletedTargetPath = component.getBinding().getTargetPath().extendPath("member[unitsCompleted][]");
      Path dateCompletedSourcePath = component.getBinding().getSourcePath().extendPath("member[dateCompleted][]");
      Path dateCompletedTargetPath = component.getBinding().getTargetPath().extendPath("member[dateCompleted][]");
      // Every label in this renderer is looked up under this resource path, keyed by the value of
      // a label property such as select-label-property.
      Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource1"));

      // Add the component for selecting
      domainName = "CPM_WIDGET_BOOLEAN";

      // Setup domain
      try {
        // The selection column uses a fixed domain name rather than one read from the data.
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        // The domain name travels in the exception as text; String.valueOf turns a null name into
        // "null" instead of failing.
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }
      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("select-label-property"))));
      fBuilder.setTargetPath(selectTargetPath);
      fBuilder.setParameter("selection-column", "true");
      fBuilder.setParameter("COLUMNTYPE", "first");
      // The selection-column flag and COLUMNTYPE "first" mark this as the leftmost column.
      cBuilder.add(fBuilder.getComponent());

      // Add the component for the name
      domainName = context.getDataAccessor().get(nameSourcePath.extendPath("domain"));
      // setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }
      // Setup sourcepath
      fBuilder.setSourcePath(nameSourcePath.extendPath("value"));

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("name-label-property"))));

      // Set user object to the concernRoleID path, indexed per row for links
      fBuilder.setUserObject(concernRoleIDSourcePath);

      // The user object of the name column is the concern role ID list path.
      // ListBodyRendererResponseScore casts a field's user object to Path and indexes it per row
      // when the field has a url parameter.
      cBuilder.add(fBuilder.getComponent());

      // Add the component for the role
      domainName = context.getDataAccessor().get(roleSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // Setup sourcepath
      fBuilder.setSourcePath(roleSourcePath.extendPath("value"));

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("role-label-property"))));

      // Set user object to the rendered field
      fBuilder.setUserObject(component);

      // No target path is set in this block, so the visible role column only displays; the hidden
      // copy below carries roleTargetPath.
      cBuilder.add(fBuilder.getComponent());

      // Add the component for the role hidden input
      domainName = context.getDataAccessor().get(roleSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // Setup sourcepath
      fBuilder.setSourcePath(roleSourcePath.extendPath("value"));

      // Setup the target path
      fBuilder.setTargetPath(roleTargetPath);

      // In ListBodyRendererResponseScore, hidden-column makes a field become a hidden input
      // instead of a cell and drops its header cell.
      fBuilder.setParameter("hidden-column", "true");
      // Set user object to the rendered field
      fBuilder.setUserObject(component);

      cBuilder.add(fBuilder.getComponent());

      // Add the component for the concernRoleID hidden input
      domainName = context.getDataAccessor().get(concernRoleIDSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // setup sourcepath
      fBuilder.setSourcePath(concernRoleIDSourcePath.extendPath("value"));

      // Setup the target path
      fBuilder.setTargetPath(concernRoleIDTargetPath);


      // set the render attribute
      fBuilder.setParameter("hidden-column", "true");
      // Set user object to the rendered field
      fBuilder.setUserObject(component);

      // Concern role ID has no visible column; it is carried only by this hidden input.
      cBuilder.add(fBuilder.getComponent());

      // Add the component for the name hidden input
      domainName = context.getDataAccessor().get(nameSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // setup sourcepath
      fBuilder.setSourcePath(nameSourcePath.extendPath("value"));

      // Setup the target path
      fBuilder.setTargetPath(nameTargetPath);


      // set the render attribute
      fBuilder.setParameter("hidden-column", "true");
      // Set user object to the rendered field
      fBuilder.setUserObject(component);

      // The name is posted back through this hidden copy, alongside the visible name column.
      cBuilder.add(fBuilder.getComponent());

      // Add the component for the unitsCompleted
      domainName = context.getDataAccessor().get(unitsCompletedSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // Setup sourcepath
      fBuilder.setSourcePath(unitsCompletedSourcePath.extendPath("value"));

      // Setup the target path
      fBuilder.setTargetPath(unitsCompletedTargetPath);

      // Units completed and date completed both get source and target paths, so their values are
      // read and posted per row.
      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("unitscompleted-label-property"))));

      cBuilder.add(fBuilder.getComponent());

      // Add the component for the date
      domainName = context.getDataAccessor().get(dateCompletedSourcePath.extendPath("domain"));

      // Setup domain
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (DomainException e) {
        throw new ClientException(-121717,
          String.valueOf(domainName), e);
      }

      // Setup sourcepath
      fBuilder.setSourcePath(dateCompletedSourcePath.extendPath("value"));

      // Setup the target path
      fBuilder.setTargetPath(dateCompletedTargetPath);

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("datecompleted-label-property"))));
      // COLUMNTYPE "last" marks the rightmost column; ListBodyRendererResponseScore turns a column
      // type into "last-header" and "last-field" CSS classes.
      fBuilder.setParameter("COLUMNTYPE", "last");

      cBuilder.add(fBuilder.getComponent());

    }else{
      // Setup the component to indicate no rows present
      // Get the text resource path
      Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource1"));
      // With no members, these columns carry labels but no domain or paths of their own, so they
      // describe only the header.
      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("select-label-property"))));

      fBuilder.setParameter("selection-column", "true");
      fBuilder.setParameter("COLUMNTYPE", "first");
      // Each of the five empty-list columns is flagged with rowsPresent "false".
      fBuilder.setParameter("rowsPresent", "false");

      cBuilder.add(fBuilder.getComponent());

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("name-label-property"))));

      fBuilder.setParameter("rowsPresent", "false");

      cBuilder.add(fBuilder.getComponent());

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("role-label-property"))));

      fBuilder.setParameter("rowsPresent", "false");

      cBuilder.add(fBuilder.getComponent());

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("unitscompleted-label-property"))));

      fBuilder.setParameter("rowsPresent", "false");

      cBuilder.add(fBuilder.getComponent());

      fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("datecompleted-label-property"))));

      fBuilder.setParameter("rowsPresent", "false");
      // Only the last of these columns gets COLUMNTYPE "last", matching the date column in the
      // branch that has members.
      fBuilder.setParameter("COLUMNTYPE", "last");

      cBuilder.add(fBuilder.getComponent());
    }

    // Set layout
    cBuilder.setStyle(context.getStyle("recordcompleted-list-body-layout"));

    // Create a new fragment to render into
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();

    // render
    context.render(cBuilder.getComponent(), listBodyFragment,
      contract.createSubcontract());

    // append to fragment.
    fragment.appendChild(listBodyFragment);
  }

  /**
   * Checks the four label properties used by the non-selection columns. A missing one raises
   * PlugInException -121526, with the class name and the property name as its arguments.
   */
  public boolean acceptConfiguration() throws PlugInException {
	    if (getProperty("name-label-property") == null) {
	      throw new PlugInException(
	        -121526,
	        new String[] {getClass().getName(), "name-label-property"});
	    }
	    if (getProperty("role-label-property") == null) {
	      throw new PlugInException(
	        -121526,
	        new String[] {getClass().getName(), "role-label-property"});
	    }
	    if (getProperty("unitscompleted-label-property") == null) {
	      throw new PlugInException(
	        -121526,
	        new String[] {getClass().getName(), "unitscompleted-label-property"});
	    }
	    if (getProperty("datecompleted-label-property") == null) {
	      throw new PlugInException(
	        -121526,
	        new String[] {getClass().getName(), "datecompleted-label-property"});
	    }
	    // Reached only when all four label properties are set.
	    return true;
	  }

}
