/*
 * Parses a small criteria document with the JDK DOM parser and checks what
 * CriteriaAndResponseScoresWidgetData.listCriterion reads from each criterion's attributes.
 */
package cpm.widget.renderer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The criteria document read back through listCriterion. */
public class CriteriaAndResponseScoresWidgetDataTest {

  @Test
  public void criteriaAreReadWithTheirResponses() throws Exception {
    // Responses are comma-separated pairs, with code and description split by a tab (&#9;). The
    // second criterion has no SDEvaluationCurrentScore attribute.
    String xml = "<root><criteria>"
        + "<criterion Name=\"Safety\" SOEvaluationCriterionID=\"1\" EvaluationScoreType=\"S\""
        + " SOEvaluationResponses=\"A&#9;Yes,B&#9;No\" SDEvaluationCurrentScore=\"5\"/>"
        + "<criterion Name=\"Care\" SOEvaluationCriterionID=\"2\" EvaluationScoreType=\"S\""
        + " SOEvaluationResponses=\"C&#9;Good\"/></criteria></root>";
    CriteriaAndResponseScoresWidgetData data = new CriteriaAndResponseScoresWidgetData(
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))));
    assertEquals(2, data.listCriterion().size());
    assertEquals("Safety", data.listCriterion().get(0).getName());
    // SDEvaluationCurrentScore becomes the existing score.
    assertEquals("5", data.listCriterion().get(0).getExistingScore());
    // The text after the tab is the description: the second pair of the first criterion gives
    // "No".
    assertEquals("No", data.listCriterion().get(0).listResponses().get(1).getLocalisedDescription());
    // A missing score attribute reads as the empty string, not null.
    assertEquals("", data.listCriterion().get(1).getExistingScore());
    // The text before the tab is the code.
    assertEquals("C", data.listCriterion().get(1).listResponses().get(0).getCode());
  }
}
