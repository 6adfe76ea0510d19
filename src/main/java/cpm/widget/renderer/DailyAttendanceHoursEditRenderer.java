/*
 * Renders an editable list of daily attendance rows as one container of field components, built
 * from the source and target paths of the bound field. For each column it derives paths under
 * dailyattendance[<column>][], reads the column's domain name from the data, resolves that domain
 * and sets display parameters. It then adds the component to the container. Label texts come from
 * a general resources entry named by the text-resource2 property, using keys held in label
 * properties. The container is styled and rendered into the fragment passed in.
 * acceptConfiguration requires six of those label properties to be set.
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
 * Column labels, the resource name and the keys checked in acceptConfiguration all come from
 * getProperty, which is inherited from the edit renderer base.
 */
public class DailyAttendanceHoursEditRenderer extends AbstractEditRenderer {

  /**
   * Adds ten field components to one container in a fixed order: attendance ID, version number,
   * hidden date, date label, attendance, absence reason, hours and minutes attended, then hours
   * and minutes unattended. It then renders that container. If any column's domain cannot be
   * resolved, rendering stops with a ClientException.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Initialize component and field builders
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    // A single field builder is reused for every column, and each block sets its paths, domain and
    // parameters before taking a component from it.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Get the paths for the target and source fields
    Path attendanceIDSourcePath = field.getBinding().getSourcePath().extendPath(
        "dailyattendance[attendanceID][]");
    // Each column's path is the binding path extended with dailyattendance[<column>][]. Source
    // paths are later extended with "value" or "domain", while target paths are passed to the
    // builder as they are.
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
        Path hoursAttdSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[hoursAttended][]");
    Path hoursAttdTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[hoursAttended][]");
    Path minutesAttdSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[minutesAttended][]");
    Path minutesAttdTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[minutesAttended][]");
    Path hoursUnAttdSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[hoursUnAttended][]");
    Path hoursUnAttdTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[hoursUnAttended][]");
    Path minutesUnAttdSourcePath =
        field.getBinding().getSourcePath().extendPath("dailyattendance[minutesUnAttended][]");
    Path minutesUnAttdTargetPath =
        field.getBinding().getTargetPath().extendPath("dailyattendance[minutesUnAttended][]");
    

    // Each label is read at textPath extended with the value of a label property, so those
    // properties hold resource keys rather than display text.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource2"));

    // Setup and render the Attendance ID field
    fBuilder.setSourcePath(attendanceIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(attendanceIDTargetPath);
    // The domain name is read from the data at <source>.domain rather than fixed in code, so each
    // column's type follows the data supplied to the page.
    String domainName = context.getDataAccessor().get(
        attendanceIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // A failed domain lookup is rethrown as ClientException code -121717 carrying the domain
      // name. String.valueOf turns a null name into "null" here.
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    // hidden-column=true is set only on the attendance ID, version number and first date
    // components.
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
    // Only the hidden date component gets the bound field as its user object.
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
    // The date label column reads the same date value as the hidden date column but sets no target
    // path of its own. It adds LABEL text and COLUMNTYPE first.
    fBuilder.setSourcePath(dateSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("date-label-property"))));
    // COLUMNTYPE first here and last on the minutes-unattended column mark the two ends of the
    // visible columns. Reordering columns means moving these markers with them.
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
    // USE_BLANK=true is set on the attendance column, the absence reason column and all four time
    // columns.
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
     cBuilder.add(fBuilder.getComponent());
     
    // Hours attended is the first time column. Along with LABEL it sets USE_DEFAULT=false, and
    // HOURS_LABEL and MINUTES_LABEL texts read through hours-label-property and
    // minutes-label-property.
    domainName = context.getDataAccessor().get(hoursAttdSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(hoursAttdSourcePath.extendPath("value"));
    fBuilder.setTargetPath(hoursAttdTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("USE_DEFAULT", "false");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("hoursattended-label-property"))));
        // Unlike LABEL, PROPERTY receives the literal property name rather than the text that
        // property points to.
        fBuilder.setParameter("PROPERTY", "hoursattended-label-property");
    fBuilder.setParameter("HOURS_LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("hours-label-property"))));
    fBuilder.setParameter("MINUTES_LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("minutes-label-property"))));
    cBuilder.add(fBuilder.getComponent());
    
    // Minutes attended follows the hours pattern with its own LABEL and PROPERTY but sets no
    // HOURS_LABEL or MINUTES_LABEL.
    domainName = context.getDataAccessor().get(minutesAttdSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(minutesAttdSourcePath.extendPath("value"));
    fBuilder.setTargetPath(minutesAttdTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("USE_DEFAULT", "false");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("minutesattended-label-property"))));
        fBuilder.setParameter("PROPERTY", "minutesattended-label-property");
    cBuilder.add(fBuilder.getComponent());

    // Hours unattended mirrors hours attended: it has its own LABEL and PROPERTY and repeats the
    // shared HOURS_LABEL and MINUTES_LABEL lookups.
    domainName = context.getDataAccessor().get(hoursUnAttdSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(hoursUnAttdSourcePath.extendPath("value"));
    fBuilder.setTargetPath(hoursUnAttdTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("USE_DEFAULT", "false");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("hoursunattended-label-property"))));
        fBuilder.setParameter("PROPERTY", "hoursunattended-label-property");
    fBuilder.setParameter("HOURS_LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("hours-label-property"))));
    fBuilder.setParameter("MINUTES_LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("minutes-label-property"))));
    cBuilder.add(fBuilder.getComponent());
    
    domainName = context.getDataAccessor().get(minutesUnAttdSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(minutesUnAttdSourcePath.extendPath("value"));
    fBuilder.setTargetPath(minutesUnAttdTargetPath);
    fBuilder.setParameter("USE_BLANK", "true");
    fBuilder.setParameter("USE_DEFAULT", "false");
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("minutesunattended-label-property"))));
        // Minutes unattended is the last column added, so it carries COLUMNTYPE last.
        fBuilder.setParameter("COLUMNTYPE", "last");
        fBuilder.setParameter("PROPERTY", "minutesunattended-label-property");
    cBuilder.add(fBuilder.getComponent());
     
    
    // Render the container
    cBuilder.setStyle(context.getStyle("attendance-hours-list-body-layout"));
    // The container is rendered into a new fragment from the same owner document, under a
    // subcontract of the given contract. That fragment is then appended to the caller's fragment
    // as one unit.
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();
    context.render(cBuilder.getComponent(), listBodyFragment, contract.createSubcontract());
    fragment.appendChild(listBodyFragment);
  }

  /**
   * Checks six label properties in order. It throws PlugInException -121526 with this class name
   * and the first property that is null. For example, if date-label-property is set but
   * attendance-label-property is null, the arguments are {class name, "attendance-label-property"}
   * and no later check runs. It returns true only when all six are set.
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
    if (getProperty("hoursattended-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { getClass().getName(), "hoursattended-label-property" });
    }
    if (getProperty("minutesattended-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { getClass().getName(), "minutesattended-label-property" });
    }
    if (getProperty("hoursunattended-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { getClass().getName(), "hoursunattended-label-property" });
    }
    if (getProperty("minutesunattended-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { getClass().getName(), "minutesunattended-label-property" });
    }
    return true;
  }

}
