/*
 * Builds an editable list body for training entries from the field's bound training data. In
 * order, render adds hidden trainingID and trainingProgramID columns, a visible training name, a
 * hidden name column, unit amount, authorized-from and to-be-completed-by. It then renders the
 * container into a fresh fragment and appends it to the root node. Each column reads its value and
 * its domain name beneath the binding's source path. acceptConfiguration rejects the renderer when
 * any of its four label properties is missing, and render uses those properties to look up labels
 * under the text-resource bundle.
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
 * Rendering the trainig details for service program form.
 *
 */
public class TrainingEditRenderer extends AbstractEditRenderer {

  /**
   * {@inheritDoc}
   */
  public void render(Field field, DocumentFragment rootNode,
      RendererContext context, RendererContract contract) throws
      ClientException, DataAccessException, PlugInException {

    // A single field builder is reused for every column. Each column sets its paths, domain and
    // parameters on it before getComponent is called and the result is added to the container.
    ContainerBuilder cBuilder = ComponentBuilderFactory.createContainerBuilder();
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Each *-label-property value names a text entry beneath this resources path.
    Path textPath =
      ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource"));

    // Source and target paths use the same training suffix, so a column reads from and is bound
    // back to the same named list.
    Path trainingIDSourcePath =
      field.getBinding().getSourcePath().extendPath("training[trainingID][]");

    Path trainingIDTargetPath =
      field.getBinding().getTargetPath().extendPath("training[trainingID][]");

    fBuilder.setSourcePath(trainingIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(trainingIDTargetPath);
    // The domain name is read from the domain child beside the value, so the column's type comes
    // from the data rather than from this class.
    String domainName = context.getDataAccessor().get(
        trainingIDSourcePath.extendPath("domain"));

    // A DomainException is rethrown as ClientException -121717 with the domain name;
    // String.valueOf gives "null" when the name is null.
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    // Identifier columns are hidden so they stay with each row without being displayed.
    fBuilder.setParameter("hidden-column","true");

    cBuilder.add(fBuilder.getComponent());

    Path trainingProgramIDSourcePath =
      field.getBinding().getSourcePath().extendPath("training[trainingProgramID][]");

    Path trainingProgramIDTargetPath =
      field.getBinding().getTargetPath().extendPath(
          "training[trainingProgramID][]");

    fBuilder.setSourcePath(trainingProgramIDSourcePath.extendPath("value"));
    fBuilder.setTargetPath(trainingProgramIDTargetPath);
    domainName = context.getDataAccessor().get(
        trainingProgramIDSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }
    fBuilder.setParameter("hidden-column","true");
    cBuilder.add(fBuilder.getComponent());


    // The name source path is built once and used by two columns: the labelled one here and the
    // hidden one after it.
    Path nameSourcePath =
      field.getBinding().getSourcePath().extendPath("training[trainingName][]");

    fBuilder.setSourcePath(nameSourcePath.extendPath("value"));
    domainName = context.getDataAccessor().get(
        nameSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
      textPath.extendPath(getProperty("name-label-property"))));
    // COLUMNTYPE first marks the name as the opening visible column after the two hidden
    // identifiers.
    fBuilder.setParameter("COLUMNTYPE","first") ;
    cBuilder.add(fBuilder.getComponent());

    // The second name column reads the same value, is bound to the trainingName target path and is
    // hidden.
    Path trainingNameTargetPath =
      field.getBinding().getTargetPath().extendPath("training[trainingName][]");


    fBuilder.setSourcePath(nameSourcePath.extendPath("value"));
    fBuilder.setTargetPath(trainingNameTargetPath);
    domainName = context.getDataAccessor().get(
        nameSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("hidden-column","true");
    cBuilder.add(fBuilder.getComponent());

    // Amount, authorized-from and to-be-completed-by each take a label from the resources and a
    // domain read from the data.
    Path amountSourcePath =
        field.getBinding().getSourcePath().extendPath("training[unitAmount][]");

    Path amountTargetPath =
        field.getBinding().getTargetPath().extendPath("training[unitAmount][]");

    fBuilder.setSourcePath(amountSourcePath.extendPath("value"));
    fBuilder.setTargetPath(amountTargetPath);
    domainName = context.getDataAccessor().get(
        amountSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("amount-label-property"))));

    cBuilder.add(fBuilder.getComponent());

    Path authorizedSourcePath =
      field.getBinding().getSourcePath().extendPath("training[authorizedFrom][]");

    Path authorizedTargetPath =
      field.getBinding().getTargetPath().extendPath("training[authorizedFrom][]");

    fBuilder.setSourcePath(authorizedSourcePath.extendPath("value"));
    fBuilder.setTargetPath(authorizedTargetPath);
    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("authorized-label-property"))));

    domainName = context.getDataAccessor().get(
        authorizedSourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    cBuilder.add(fBuilder.getComponent());


    Path toBeCompletedBySourcePath =
      field.getBinding().getSourcePath().extendPath("training[toBeCompletedBy][]");

    Path toBeCompletedByTargetPath =
      field.getBinding().getTargetPath().extendPath("training[toBeCompletedBy][]");
    fBuilder.setSourcePath(toBeCompletedBySourcePath.extendPath("value"));
    fBuilder.setTargetPath(toBeCompletedByTargetPath);

    fBuilder.setParameter("LABEL", context.getDataAccessor().get(
        textPath.extendPath(getProperty("tobecompletedby-label-property"))));
    // COLUMNTYPE last marks to-be-completed-by as the closing column, pairing with first on the
    // name column.
    fBuilder.setParameter("COLUMNTYPE","last") ;

    domainName = context.getDataAccessor().get(
        toBeCompletedBySourcePath.extendPath("domain"));

    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      // convert to client exception
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    cBuilder.add(fBuilder.getComponent());

    // The training list layout style is looked up by name and applied to the whole container.
    cBuilder.setStyle(context.getStyle("training-list-body-layout"));

    // Rendering goes into a separate fragment, so rootNode gains nothing if context.render throws
    // before the append.
    DocumentFragment listBodyFragment =
      rootNode.getOwnerDocument().createDocumentFragment();

    context.render(cBuilder.getComponent(), listBodyFragment,
        contract.createSubcontract());

    rootNode.appendChild(listBodyFragment);

  }

  /**
   * {@inheritDoc}
   */
  public boolean acceptConfiguration() throws PlugInException {

    // Properties are checked in this order, and the first missing one throws PlugInException
    // -121526 naming this class and that property. For example, if amount and authorized are both
    // missing, only amount-label-property is reported.
    if (getProperty("name-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "name-label-property"});
    }

    if(getProperty("amount-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "amount-label-property"});
    }

    if (getProperty("authorized-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "authorized-label-property"});
    }


    if (getProperty("tobecompletedby-label-property") == null) {

      throw new PlugInException(-121526,
        new String[] {getClass().getName(), "tobecompletedby-label-property"});
    }

    // Reached only when all four label properties are set.
    return true;
  }
}
