/*
 * Builds a four-column container for response scores and renders it with the
 * "responsescore-list-body-layout" style into a new fragment, which is then appended to the
 * caller's fragment. Each column's paths come from the bound field's source and target paths,
 * extended with a ResponseScore[...][] list name. Values come from a "value" child and domain
 * names from a "domain" child. The criterion ID and response code are hidden columns; the response
 * description is the labelled first column, and the score is the labelled last column, with a
 * target path so it can be posted.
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

public class ResponseScoreEditRenderer extends AbstractEditRenderer{

  @Override
  public void render(Field component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Setup variables
    ContainerBuilder cBuilder =
      ComponentBuilderFactory.createContainerBuilder(); // container builder
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder(); // field builder
    // Both visible labels are read under this resource path, keyed by response-label-property and
    // score-label-property.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty("text-resource"));

    String domainName; // holds domain name

    // The [] suffix leaves the row index open, for the list layout to fill in for each row.
    Path serviceEvaluationCriterionIDSourcePath = component.getBinding().getSourcePath().extendPath("ResponseScore[serviceEvaluationCriterionID][]");
    Path serviceEvaluationCriterionIDTargetPath = component.getBinding().getTargetPath().extendPath("ResponseScore[serviceEvaluationCriterionID][]");

    // serviceEvaluationCriterionID hidden input
    fBuilder.setSourcePath(serviceEvaluationCriterionIDSourcePath.extendPath("value"));

    fBuilder.setTargetPath(serviceEvaluationCriterionIDTargetPath);

    domainName = context.getDataAccessor().get(serviceEvaluationCriterionIDSourcePath.extendPath("domain"));

    // Setup domain
    try {
      // A domain name that does not resolve is rethrown as ClientException -121717 with the name
      // as text; a null name shows as "null".
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    // The hidden-column flag marks the criterion ID as a hidden input column rather than a visible
    // cell.
    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    //response code hidden input
    Path responsecodeSourcePath = component.getBinding().getSourcePath().extendPath("ResponseScore[responsecode][]");
    Path responsecodeTargetPath = component.getBinding().getTargetPath().extendPath("ResponseScore[responsecode][]");

    fBuilder.setSourcePath(responsecodeSourcePath.extendPath("value"));

    fBuilder.setTargetPath(responsecodeTargetPath);

    domainName = context.getDataAccessor().get(responsecodeSourcePath.extendPath("domain"));

    // Setup domain
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("hidden-column", "true");
    cBuilder.add(fBuilder.getComponent());

    // Add the component for the responsecodedescription
    Path responsecodeDescriptionSourcePath = component.getBinding().getSourcePath().extendPath("ResponseScore[responsecodedescription][]");

    // No target path is set for the description. The one builder is reused with no reset between
    // columns, so whether responsecodeTargetPath and hidden-column from the previous column carry
    // over depends on FieldBuilder.
    fBuilder.setSourcePath(responsecodeDescriptionSourcePath.extendPath("value"));

    domainName = context.getDataAccessor().get(responsecodeDescriptionSourcePath.extendPath("domain"));

    // Setup domain
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("response-label-property"))));

    // COLUMNTYPE "first" here, and "last" on the score, mark the two outer visible columns.
    fBuilder.setParameter("COLUMNTYPE", "first");

    cBuilder.add(fBuilder.getComponent());

    // Add the component for the score
    Path scoreSourcePath = component.getBinding().getSourcePath().extendPath("ResponseScore[score][]");
    Path scoreTargetPath = component.getBinding().getTargetPath().extendPath("ResponseScore[score][]");

    fBuilder.setSourcePath(scoreSourcePath.extendPath("value"));

    // The score keeps its own target path, so its edited value is written back per row.
    fBuilder.setTargetPath(scoreTargetPath);

    domainName = context.getDataAccessor().get(scoreSourcePath.extendPath("domain"));

    // Setup domain
    try {
      fBuilder.setDomain(context.getDomain(domainName));
    } catch (DomainException e) {
      throw new ClientException(-121717,
        String.valueOf(domainName), e);
    }

    fBuilder.setParameter("LABEL", context.getDataAccessor().get(textPath.extendPath(getProperty("score-label-property"))));

    fBuilder.setParameter("COLUMNTYPE", "last");

    cBuilder.add(fBuilder.getComponent());

    // Set layout
    cBuilder.setStyle(context.getStyle("responsescore-list-body-layout"));

    // Create a new fragment to render into
    DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();

    // render
    context.render(cBuilder.getComponent(), listBodyFragment,
      contract.createSubcontract());

    // append to fragment.
    fragment.appendChild(listBodyFragment);
  }

  /**
   * Requires response-label-property and score-label-property. A missing one raises
   * PlugInException -121526, naming this class and the property.
   */
  public boolean acceptConfiguration() throws PlugInException {
    if (getProperty("response-label-property") == null) {
      throw new PlugInException(
        -121526,
        new String[] {getClass().getName(), "response-label-property"});
    }
    if (getProperty("score-label-property") == null) {
      throw new PlugInException(
        -121526,
        new String[] {getClass().getName(), "score-label-property"});
    }
    // Returns true only when both label properties are set.
    return true;
  }

}
