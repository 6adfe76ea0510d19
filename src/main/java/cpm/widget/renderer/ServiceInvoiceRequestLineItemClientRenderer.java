/*
 * Builds an editable list body for service invoice request line item clients. render lays out six
 * columns from the field's bound clientDetails data, all in one container: two hidden identifier
 * columns, then reference number, first name, last name and date of birth. It then renders that
 * container into a fresh fragment and appends it to the root node. Each column reads its value and
 * its domain name beneath the binding's source path and is bound to the matching path beneath the
 * target path. acceptConfiguration rejects the renderer when any of the four label properties is
 * missing, and render reads those same properties to find the column labels.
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
 * Rendering clients for service invoice request line item.
 *
 */
public class ServiceInvoiceRequestLineItemClientRenderer extends AbstractEditRenderer {

  public void render(Field field, DocumentFragment rootNode,
      RendererContext context, RendererContract contract) throws
      ClientException, DataAccessException, PlugInException {

    // One container collects every column, and a single field builder is reused for all of them.
    // Each column sets its paths, domain and parameters on it, then getComponent is called and the
    // result is added to the container.
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Label texts live under the general resources path extended by the text-resource property,
    // and each *-label-property value names an entry beneath it.
    Path textPath =
      ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource"));

    // Source and target share the same clientDetails suffix, so a column reads from and is bound
    // back to the same named list.
    Path serviceInvReqLineItemClientIDSourcePath =
      field.getBinding().getSourcePath().extendPath(
      "clientDetails[serviceInvReqLineItemClientID][]");

    Path serviceInvReqLineItemClientIDTargetPath =
      field.getBinding().getTargetPath().extendPath(
      "clientDetails[serviceInvReqLineItemClientID][]");

    // The value is read from the value child of the source path, while the target stays at the
    // list path itself.
    fBuilder.setSourcePath(
    serviceInvReqLineItemClientIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceInvReqLineItemClientIDTargetPath);
    // The domain name comes from the data, from the domain child beside the value, so the column's
    // type is chosen by what the data accessor returns rather than being fixed here.
    String domainName = context.getDataAccessor().get(
      serviceInvReqLineItemClientIDSourcePath.extendPath("domain"));

    // A DomainException is rethrown as ClientException -121717 carrying the domain name;
    // String.valueOf turns a null name into the text "null" instead of failing.
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    // Identifier columns are marked hidden so they stay with each row without being displayed.
    fBuilder.setParameter("hidden-column","true");
     cBuilder.add(fBuilder.getComponent());

   // The second hidden identifier, the line item ID, is built the same way as the client ID column
   // above.
   Path serviceInvReqLineItemIDSourcePath =
    field.getBinding().getSourcePath().extendPath(
      "clientDetails[serviceInvReqLineItemID][]");

    Path serviceInvReqLineItemIDTargetPath =
      field.getBinding().getTargetPath().extendPath(
      "clientDetails[serviceInvReqLineItemID][]");

    fBuilder.setSourcePath(
      serviceInvReqLineItemIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(serviceInvReqLineItemIDTargetPath);
    domainName = context.getDataAccessor().get(
      serviceInvReqLineItemIDSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("hidden-column","true");
     cBuilder.add(fBuilder.getComponent());


    Path clientReferenceNumberSourcePath =
      field.getBinding().getSourcePath().extendPath("clientDetails[clientReferenceNo][]");

    Path clientReferenceNumberTargetPath =
      field.getBinding().getTargetPath().extendPath("clientDetails[clientReferenceNo][]");

    fBuilder.setSourcePath(
    clientReferenceNumberSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientReferenceNumberTargetPath);
    domainName = context.getDataAccessor().get(
      clientReferenceNumberSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    // The label text is fetched through the data accessor from the resources path. COLUMNTYPE
    // first marks reference number as the opening visible column after the two hidden ones.
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
      textPath.extendPath(getProperty("referenceno-label-property"))));
    fBuilder.setParameter("COLUMNTYPE","first") ;
   cBuilder.add(fBuilder.getComponent());


    // The first name and last name columns set a label but no COLUMNTYPE of their own.
    Path clientFirstNameSourcePath =
      field.getBinding().getSourcePath().extendPath("clientDetails[clientFirstName][]");

    Path clientFirstNameTargetPath =
      field.getBinding().getTargetPath().extendPath("clientDetails[clientFirstName][]");

    fBuilder.setSourcePath(clientFirstNameSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientFirstNameTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
      textPath.extendPath(getProperty("firstname-label-property"))));

    domainName = context.getDataAccessor().get(
      clientFirstNameSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    cBuilder.add(fBuilder.getComponent());


   Path clientLastNameSourcePath =
    field.getBinding().getSourcePath().extendPath("clientDetails[clientLastName][]");

    Path clientLastNameTargetPath =
      field.getBinding().getTargetPath().extendPath("clientDetails[clientLastName][]");

    fBuilder.setSourcePath(clientLastNameSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientLastNameTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
      textPath.extendPath(getProperty("lastname-label-property"))));

    domainName = context.getDataAccessor().get(
      clientLastNameSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }
    cBuilder.add(fBuilder.getComponent());

    Path clientDOBSourcePath =
      field.getBinding().getSourcePath().extendPath("clientDetails[clientDOB][]");

    Path clientDOBTargetPath =
      field.getBinding().getTargetPath().extendPath("clientDetails[clientDOB][]");

    fBuilder.setSourcePath(clientDOBSourcePath.extendPath("value"));
    fBuilder.setTargetPath(clientDOBTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
      textPath.extendPath(getProperty("dateofbirth-label-property"))));
    // COLUMNTYPE last marks date of birth as the closing column, pairing with first on the
    // reference number column.
    fBuilder.setParameter("COLUMNTYPE","last") ;

    domainName = context.getDataAccessor().get(
      clientDOBSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }
    cBuilder.add(fBuilder.getComponent());


    // The list body layout style is looked up by name from the context and applied to the whole
    // container.
    cBuilder.setStyle(context.getStyle("silirequestclient-list-body-layout"));

    // Rendering goes into a separate fragment created from the root's owner document. If
    // context.render throws, the append below is never reached and rootNode is left as it was.
    DocumentFragment listBodyFragment =
      rootNode.getOwnerDocument().createDocumentFragment();

    // The container is rendered through the context with a subcontract created from the caller's
    // contract.
    context.render(cBuilder.getComponent(), listBodyFragment,
      contract.createSubcontract());

    rootNode.appendChild(listBodyFragment);
  }

  /**
   * {@inheritDoc}
   */
  public boolean acceptConfiguration() throws PlugInException {

    // Properties are checked in this order, and the first missing one ends the check with
    // PlugInException -121526 naming this class and that property. For example, with both the
    // firstname and lastname properties missing, only firstname-label-property is reported.
    if (getProperty("referenceno-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "referenceno-label-property"});
    }

    if(getProperty("firstname-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "firstname-label-property"});
    }

    if (getProperty("lastname-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "lastname-label-property"});
    }


    if (getProperty("dateofbirth-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "dateofbirth-label-property"});
    }

    // Reached only when all four label properties are set.
    return true;
  }

}
