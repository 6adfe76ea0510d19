/*
 * Renders an editable list of daily attendance rows as one container of six field components, each
 * bound to a column under dailyattendance[<column>][] of the bound field's source and target
 * paths. Each column's domain name is read from the data and resolved before its component is
 * added. Labels come from the general resources entry named by text-resource2, and the finished
 * container is rendered into the fragment passed in. acceptConfiguration requires only the date
 * and attendance label properties.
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

/**
 * Label keys and the resource name come from getProperty, which is inherited from the edit
 * renderer base.
 */
public class DailyAttendanceReportingEditRenderer extends AbstractEditRenderer {

  /**
   * Adds six components in order: attendance ID, version number, hidden date, date label,
   * attendance and absence reason. If any column's domain cannot be resolved, a ClientException is
   * thrown before anything is rendered.
   */
  @Override
  public void render(Field field, DocumentFragment fragment, RendererContext context,
      RendererContract contract) throws ClientException, DataAccessException, PlugInException {

    // Initialize component and field builders
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    // One builder is reused for all six columns, so each block sets its own paths, domain and
    // parameters before calling getComponent.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Get the paths for the target and source fields
    Path attendanceIDSourcePath = field.getBinding().getSourcePath().extendPath(
        "dailyattendance[attendanceID][]");
    // Source paths are later extended with "value" for the cell value and "domain" for the domain
    // name, while target paths are used as they stand.
    Path attendanceIDTargetPath = field.getBinding().getTargetPath().extendPath(
        "dailyattendance[attendanceID][]");
    Path versionNoSourcePath = field.getBinding().getSourcePath().extendPath(
        "dailyattendance[versionNo][]");
    Path versionNoTargetPath = field.getBinding().getTargetPath().extendPath(
        "dailyattendance[versionNo][]");
     Path dateSourcePath = field.getBinding().getSourcePath().extendPath("dailyattendance[date][]");
    Path dateTargetPath = field.getBinding().getTargetPath().extendPath("dailyattendance[date][]");
    Path attendanceSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[attendance][]");
    Path attendanceTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[attendance][]");
    Path absenceReasonSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[absenceReason][]");
    Path absenceReasonTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[absenceReason][]");

    // Each label is looked up at this path extended with a label property's value, so those
    // properties hold resource keys.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource2"));

    // Setup and render the Attendance ID field
    fBuilder.setSourcePath(attendanceIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(attendanceIDTargetPath);
    String domainName = context.getDataAccessor().get(
        attendanceIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // The failed lookup is wrapped with code -121717 and the domain name, which becomes "null"
      // through String.valueOf when the name is missing.
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    
    cBuilder.add(fBuilder.getComponent());

    // Setup and render the Version No field
    fBuilder.setSourcePath(versionNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(versionNoTargetPath);
    domainName = context.getDataAccessor().get(versionNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    
    cBuilder.add(fBuilder.getComponent());

    // Setup and render the Date field
    domainName = context.getDataAccessor().get(dateSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(dateSourcePath.extendPath("value"));
    fBuilder.setTargetPath(dateTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    // The bound field is attached as user object to the hidden date component only.
    fBuilder.setUserObject(field);
    
    cBuilder.add(fBuilder.getComponent());

    // Setup and render the Date label
    domainName = context.getDataAccessor().get(dateSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    // The date label column reuses the date value but sets no target path of its own. It opens the
    // visible columns with COLUMNTYPE first.
    fBuilder.setSourcePath(dateSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("date-label-property"))));
    fBuilder.setParameter("COLUMNTYPE", "first");

    
    cBuilder.add(fBuilder.getComponent());

    // Setup and render the Attendance field
    domainName = context.getDataAccessor().get(attendanceSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(attendanceSourcePath.extendPath("value"));
    fBuilder.setTargetPath(attendanceTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("attendance-label-property"))));

    
    cBuilder.add(fBuilder.getComponent());

    // Setup and render the Absence Reason field
    domainName = context.getDataAccessor().get(absenceReasonSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(absenceReasonSourcePath.extendPath("value"));
    fBuilder.setTargetPath(absenceReasonTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("absencereason-label-property"))));
        // Absence reason is the last column here and carries COLUMNTYPE last.
        fBuilder.setParameter("COLUMNTYPE", "last");
     cBuilder.add(fBuilder.getComponent());

    // Render the container
    cBuilder.setStyle(context.getStyle("attendance-list-body-layout"));
    // The container is rendered into a new fragment from the same owner document under a
    // subcontract, then appended as one unit.
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();
    context.render(cBuilder.getComponent(), listBodyFragment, contract.createSubcontract());
    fragment.appendChild(listBodyFragment);
  }

  /**
   * Checks date-label-property and then attendance-label-property. It throws PlugInException
   * -121526 naming this class and the first one that is null, and otherwise returns true.
   */
  public boolean acceptConfiguration() throws PlugInException {
    if (getProperty("date-label-property") == null) {
      throw new PlugInException(-121526,
          new String[] { getClass().getName(), "date-label-property" });
    }
    if (getProperty("attendance-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { getClass().getName(), "attendance-label-property" });
    }
    return true;
  }

}
