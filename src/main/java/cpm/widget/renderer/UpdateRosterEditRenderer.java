/*
 * Renders an editable roster list for one bound field as a container of column fields. Each column
 * reads a roster column's value and domain from under the field's source path. Where a target path
 * is set, the column posts into the matching roster column under the field's target path. Each
 * column's domain is resolved from the name stored beside its value. Visible columns take labels
 * from a general text resource chosen by plug-in properties, while key, version and posting
 * columns are hidden. acceptConfiguration checks that four of the label properties are set.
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

public class UpdateRosterEditRenderer extends AbstractEditRenderer {

  /**
   * Builds the columns in a fixed order: the key column, the case reference, two version columns,
   * then the client, service date, reference and unit columns, and finally three hidden posting
   * columns. It then renders the container into a fresh fragment under a subcontract and appends
   * it. Any column whose domain name does not resolve stops rendering with ClientException
   * -121717, which carries that name.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Collects every column component built below, in the order each one is added.
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();

    // One builder serves every column, and nothing here resets it between columns. Each step
    // therefore sets the source, target, domain and parameters that the column needs before its
    // component is added.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Every column path is the field's binding path extended with roster[column][]. For example,
    // column providerRosterLineItemID is read from roster[providerRosterLineItemID][] under the
    // bound source, and its value and domain sub-paths are read separately below.
    Path PRLIIDSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[providerRosterLineItemID][]");

    Path PRLIIDTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[providerRosterLineItemID][]");

    Path caseReferenceNoSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[caseReferenceNo][]");

    Path caseReferenceNoTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[caseReferenceNo][]");

    Path prliVersionNoSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[prliVersionNo][]");

    Path prliVersionNoTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[prliVersionNo][]");

    Path rliVersionNoSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[rliVersionNo][]");

    Path rliVersionNoTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[rliVersionNo][]");

    Path concernRoleIDSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[concernRoleID][]");

    Path concernRoleIDTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[concernRoleID][]");

    Path clientSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[client][]");

    Path clientTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[client][]");

    Path serviceFromSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[serviceFrom][]");

    Path serviceFromTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[serviceFrom][]");

    Path serviceToSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[serviceTo][]");

    Path serviceToTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[serviceTo][]");

    Path authRefNoSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[authrefNo][]");

    Path authRefNoTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[authrefNo][]");

    Path voucherNoSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[voucherNo][]");

    Path voucherNoTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[voucherNo][]");

    Path expectedUnitsSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[expectedUnits][]");

    Path expectedUnitsTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[expectedUnits][]");

    Path actualUnitsSourcePath = field.getBinding().getSourcePath()
        .extendPath("roster[actualUnits][]");

    Path actualUnitsTargetPath = field.getBinding().getTargetPath()
        .extendPath("roster[actualUnits][]");

    // Labels are looked up under the general resources path, in the resource named by the
    // text-resource2 property. Each label property then names one entry inside that resource.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH
        .extendPath(getProperty("text-resource2"));

    // Key column: it reads the value sub-path and posts to the plain roster column under the
    // target path.
    fBuilder
        .setSourcePath(PRLIIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(PRLIIDTargetPath);

    // The domain name is stored under the domain sub-path beside the value and must name a domain
    // the context can supply.
    String domainName = context.getDataAccessor()
        .get(PRLIIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // String.valueOf keeps the message argument printable even when the domain name read is
      // null, since it then becomes the text "null".
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    // Hidden, so the key travels with each row without appearing as a column.
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // The domain is set before the source path here, and the order makes no difference because all
    // settings are applied together when the component is taken.
    domainName = context.getDataAccessor()
        .get(caseReferenceNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(caseReferenceNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(caseReferenceNoTargetPath);
    // Labelled column; COLUMNTYPE first marks it as the start of the row layout for the style.
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("casereferenceno-label-property"))));
    fBuilder.setParameter("COLUMNTYPE", "first");
    cBuilder.add(fBuilder.getComponent());

    // The two version numbers are posted as hidden columns with each row, each using its own
    // source, target and domain.
    fBuilder.setSourcePath(prliVersionNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(prliVersionNoTargetPath);
    domainName = context.getDataAccessor()
        .get(prliVersionNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    fBuilder.setSourcePath(rliVersionNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(rliVersionNoTargetPath);
    domainName = context.getDataAccessor()
        .get(rliVersionNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Visible client column. This step sets only the domain, the source and the label, not a
    // target path.
    domainName = context.getDataAccessor()
        .get(clientSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(clientSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("client-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // Each service date appears twice: first as a labelled column without a target set at this
    // step, then as a hidden column bound to its target path.
    domainName = context.getDataAccessor()
        .get(serviceFromSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(serviceFromSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("servicefrom-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // Second, hidden copy of the service-from date, bound to the target so the date is posted with
    // the row.
    fBuilder.setSourcePath(serviceFromSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceFromTargetPath);
    // The hidden date column posts the date, so its label names the date in a validation message.
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("servicefrom-label-property"))));
    domainName = context.getDataAccessor()
        .get(serviceFromSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Service-to date follows the same two-column pattern as service-from: a labelled column, then
    // a hidden posting column.
    domainName = context.getDataAccessor()
        .get(serviceToSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(serviceToSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("serviceto-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    fBuilder.setSourcePath(serviceToSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceToTargetPath);
    // The hidden date column posts the date, so its label names the date in a validation message.
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("serviceto-label-property"))));
    domainName = context.getDataAccessor()
        .get(serviceToSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Authorisation reference: it is labelled and posted to its own roster column under the target
    // path.
    domainName = context.getDataAccessor()
        .get(authRefNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(authRefNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(authRefNoTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("authrefno-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // Voucher number: it is labelled and posted the same way as the authorisation reference.
    domainName = context.getDataAccessor()
        .get(voucherNoSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(voucherNoSourcePath.extendPath("value"));
    fBuilder.setTargetPath(voucherNoTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("voucherno-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    // Expected units is shown with a label at this point. A later hidden column with the same
    // source is what binds it to its target path.
    domainName = context.getDataAccessor()
        .get(expectedUnitsSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(expectedUnitsSourcePath.extendPath("value"));
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("expectedunits-label-property"))));
    cBuilder.add(fBuilder.getComponent());

    domainName = context.getDataAccessor()
        .get(actualUnitsSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    // Actual units is both labelled and bound to its target, so it is edited and posted from the
    // same column.
    fBuilder.setSourcePath(actualUnitsSourcePath.extendPath("value"));
    fBuilder.setTargetPath(actualUnitsTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor()
        .get(textPath.extendPath(getProperty("actualunits-label-property"))));
    // COLUMNTYPE last marks actual units as the final labelled column of the row; the columns
    // after it are all hidden.
    fBuilder.setParameter("COLUMNTYPE", "last");
    cBuilder.add(fBuilder.getComponent());

    // The last three columns are hidden and exist to post values. They carry the concern role, the
    // client and the expected units, each bound to its target column.
    domainName = context.getDataAccessor()
        .get(concernRoleIDSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(concernRoleIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(concernRoleIDTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Hidden copy of the client column, now with its target path set, so the client value is
    // posted with the row.
    domainName = context.getDataAccessor()
        .get(clientSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(clientSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Hidden copy of expected units, bound to its target path, so the value shown earlier is
    // posted with the row.
    domainName = context.getDataAccessor()
        .get(expectedUnitsSourcePath.extendPath("domain"));
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
          String.valueOf(domainName), e);
    }
    fBuilder.setSourcePath(expectedUnitsSourcePath.extendPath("value"));
    fBuilder.setTargetPath(expectedUnitsTargetPath);
    fBuilder.setParameter("hidden-column", "true");
    // The bound field is attached as the user object of this final column.
    fBuilder.setUserObject(field);
    cBuilder.add(fBuilder.getComponent());
    // The named style gives the list body its layout and is applied to the whole container, not to
    // single columns.
    cBuilder.setStyle(context.getStyle("updateroster-list-body-layout"));
    // A separate fragment from the same owner document receives the rendered list. It is appended
    // only after the nested render returns, so an exception from rendering leaves the caller's
    // fragment unchanged.
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();
    // The nested render runs under a subcontract created from the caller's contract.
    context.render(cBuilder.getComponent(), listBodyFragment,
    contract.createSubcontract());
    fragment.appendChild(listBodyFragment);
  }

  /**
   * Returns true only when the client, authrefno, expectedunits and actualunits label properties
   * are all set. The first missing one, checked in that order, raises PlugInException -121526 with
   * the class name and the property name as arguments.
   */
  public boolean acceptConfiguration() throws PlugInException {
    if (getProperty("client-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { this.getClass().getName(), "client-label-property" });

    }
    if (getProperty("authrefno-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { this.getClass().getName(), "authrefno-label-property" });

    }
    if (getProperty("expectedunits-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { this.getClass().getName(), "expectedunits-label-property" });

    }
    if (getProperty("actualunits-label-property") == null) {
      throw new PlugInException(
          -121526,
          new String[] { this.getClass().getName(), "actualunits-label-property" });

    }

    return true;
  }

}
