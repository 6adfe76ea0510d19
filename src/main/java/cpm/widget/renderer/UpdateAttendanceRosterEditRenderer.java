/*
 * Builds the body of an editable roster list by turning each roster column under the field's
 * binding into a field component and gathering them, in a fixed order, into one container. Every
 * column follows the same steps on one shared FieldBuilder: resolve a domain from the column's
 * "domain" entry, point the source at its "value" entry and, for posted columns, the target at the
 * matching target path, set label or hidden flags, then add the built component. Labels come from
 * a general text resource chosen by plug-in properties, two of which acceptConfiguration requires.
 * The finished container is rendered into its own fragment, which is then appended to the
 * caller's.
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
 * The Class <code>UpdateAttendanceRosterEditRenderer</code> for rendering all the columns of body
 * in update attendance list.
 *
 */
public class UpdateAttendanceRosterEditRenderer extends
    AbstractEditRenderer {

  /**
   * Renders the roster columns as fields of one container, styled as the
   * update roster list body, into the given fragment.
   *
   */
  @Override
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // One container holds every column, and one field builder is reused for all of them, so each
    // column's settings are made on the builder just before its getComponent call adds that
    // column.
    final ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // Each column has a source path for reading and a target path for posting, both made by
    // extending the bound field's paths with the same roster key, such as
    // roster[caseReferenceNo][]. The source paths are extended again below with "value" for the
    // data and "domain" for the domain name.
    final Path PRLIIDSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[providerRosterLineItemID][]");
    final Path PRLIIDTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[providerRosterLineItemID][]");
    final Path caseReferenceNoSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[caseReferenceNo][]");
    final Path caseReferenceNoTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[caseReferenceNo][]");
    final Path prliVersionNoSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[prliVersionNo][]");
    final Path prliVersionNoTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[prliVersionNo][]");
    final Path rliVersionNoSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[rliVersionNo][]");
    final Path rliVersionNoTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[rliVersionNo][]");
    final Path concernRoleIDSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[concernRoleID][]");
    final Path concernRoleIDTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[concernRoleID][]");
    final Path clientSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[client][]");
    final Path clientTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[client][]");
    final Path serviceFromSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[serviceFrom][]");
    final Path serviceFromTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[serviceFrom][]");
    final Path serviceToSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[serviceTo][]");
    final Path serviceToTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[serviceTo][]");
    final Path authRefNoSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[authrefNo][]");
    final Path authRefNoTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[authrefNo][]");
    final Path voucherNoSourcePath = field.getBinding().getSourcePath()
      .extendPath("roster[voucherNo][]");
    final Path voucherNoTargetPath = field.getBinding().getTargetPath()
      .extendPath("roster[voucherNo][]");
    // All column labels start from this base: the general resources path extended by the text
    // resource named in the text-resource2 property. Each label is then looked up under a key
    // taken from a further property.
    final Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.
                          extendPath(getProperty("text-resource2"));

    // The order of setting paths and domain differs between columns, but every column sets its
    // domain before getComponent is called.
    fBuilder.setSourcePath(PRLIIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(PRLIIDTargetPath);
    // The domain name is read from the data itself, at the column's "domain" entry, and is
    // resolved through the context so the field displays and parses with that domain.
    String domainName = context.getDataAccessor()
      .get(PRLIIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      // A failed lookup becomes a ClientException carrying the domain name. String.valueOf turns a
      // null name into the text "null" instead of failing.
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    // Hidden columns carry identifiers that are posted back without being shown.
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    domainName = context.getDataAccessor()
      .get(caseReferenceNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(caseReferenceNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(caseReferenceNoTargetPath);
    // The label text is the value found in the resource under the key named by the
    // casereferenceno-label-property property.
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.
        extendPath(getProperty("casereferenceno-label-property"))));
    // Marks the case reference as the first visible column, pairing with the "last" marker on the
    // voucher number column.
    fBuilder.setParameter("COLUMNTYPE", "first");
    cBuilder.add(fBuilder.getComponent());

    // Both version numbers are set up like the line item ID, as hidden columns with source and
    // target, so they are posted together with it.
    fBuilder.setSourcePath(prliVersionNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(prliVersionNoTargetPath);
    domainName = context.getDataAccessor()
      .get(prliVersionNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    fBuilder.setSourcePath(rliVersionNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(rliVersionNoTargetPath);
    domainName = context.getDataAccessor()
      .get(rliVersionNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // This visible client column sets a source, domain and label but no target path. A second,
    // hidden client column at the end of the method sets the client target.
    domainName = context.getDataAccessor()
      .get(clientSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(clientSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.
        extendPath(getProperty("client-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // Each service date appears twice: a visible column here for display, then a hidden column
    // that reads the same value and sets a target, so the date is posted.
    domainName = context.getDataAccessor()
      .get(serviceFromSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(serviceFromSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.
        extendPath(getProperty("servicefrom-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // The hidden copy reuses the visible column's source path and label. Only the target path and
    // the hidden flag are added.
    fBuilder.setSourcePath(serviceFromSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceFromTargetPath);
    // The hidden date column posts the date, so its label names the date in a validation message.
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("servicefrom-label-property"))));
    domainName = context.getDataAccessor().get(serviceFromSourcePath
      .extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // This is the same visible-then-hidden pair as for the service from date, using the service to
    // paths and label.
    domainName = context.getDataAccessor()
      .get(serviceToSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(serviceToSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.extendPath
        (getProperty("serviceto-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    fBuilder.setSourcePath(serviceToSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceToTargetPath);
    // The hidden date column posts the date, so its label names the date in a validation message.
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("serviceto-label-property"))));
    domainName = context.getDataAccessor().get(serviceToSourcePath
      .extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // The authorization reference and voucher number are visible columns that both display and
    // post, so each sets a source, a target and a label.
    domainName = context.getDataAccessor()
      .get(authRefNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(authRefNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(authRefNoTargetPath);
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.
        extendPath(getProperty("authrefno-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    domainName = context.getDataAccessor()
      .get(voucherNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(voucherNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(voucherNoTargetPath);
    fBuilder.setParameter("LABEL",
      context.getDataAccessor().get(textPath.
        extendPath(getProperty("voucherno-label-property"))));
    // Marks the voucher number as the last visible column, pairing with the "first" marker on the
    // case reference.
    fBuilder.setParameter("COLUMNTYPE", "last");
    cBuilder.add(fBuilder.getComponent());

    // The concern role ID and the second client column come after the last visible column, as
    // hidden columns that are only posted.
    domainName = context.getDataAccessor()
      .get(concernRoleIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(concernRoleIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(concernRoleIDTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // The second client column has the same source and domain as the visible one, but adds the
    // client target path and the hidden flag, so the client value is posted back.
    domainName = context.getDataAccessor()
      .get(clientSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (final DomainException e) {
      throw new ClientException(-121717, String.valueOf(domainName), e);
    }
      fBuilder.setSourcePath(clientSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // The style is set after all columns are added and applies to the container as a whole.
    cBuilder.setStyle(context.getStyle("updateroster-list-body-layout"));

    // Rendering into a new fragment from the same owner document keeps the container's output
    // apart until it is complete. The result is then appended to the caller's fragment in one
    // step.
    final DocumentFragment listBodyFragment = fragment.getOwnerDocument()
        .createDocumentFragment();

    // A subcontract made from the caller's contract is passed, so the nested container renders
    // under its own contract.
    context.render(cBuilder.getComponent(), listBodyFragment,
        contract.createSubcontract());

    fragment.appendChild(listBodyFragment);
  }

  /**
   * Checks that the client and authorization reference label properties
   * are configured.
   */
  public boolean acceptConfiguration() throws PlugInException {

    // Only the client and authorization reference label keys are required here. A missing one
    // throws PlugInException -121526 naming this class and the property. The other properties that
    // render reads are not checked.
    if (getProperty("client-label-property") == null) {
      throw new PlugInException(-121526, this
        .getClass().getName(), "client-label-property");
    }

    if (getProperty("authrefno-label-property") == null) {
      throw new PlugInException(-121526, this
        .getClass().getName(), "authrefno-label-property");
    }

    // Reached only when both required properties are present.
    return true;
  }
}
