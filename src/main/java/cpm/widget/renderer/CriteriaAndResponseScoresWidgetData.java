/*
 * Builds an in-memory list of evaluation criteria from an XML DOM document. The constructor stores
 * the document and parses it at once: it takes the document's first child, then that node's first
 * child, and treats each sibling from there on as one criterion. Each criterion's attributes
 * become a Criterion, whose response string is split into code/description Response pairs. Callers
 * read the result through listCriterion, which returns the internal list itself.
 */
package cpm.widget.renderer;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CriteriaAndResponseScoresWidgetData {
	private Document xmlDocument;
	private List<Criterion> evaluationCriteria;

	public CriteriaAndResponseScoresWidgetData(Document xmlDocumentIn) {
		xmlDocument = xmlDocumentIn;
		evaluationCriteria = new LinkedList<Criterion>();
		// parseDocument reads xmlDocument and appends to evaluationCriteria, so both must be
		// assigned before this call.
		parseDocument();
	}

	private void parseDocument() {
		NodeList xmlList = xmlDocument.getChildNodes();
		// No null checks here: if the root or its first child is absent, the following
		// getFirstChild call throws NullPointerException.
		Node rootNode = xmlList.item(0);
		Node criteriaNode = rootNode.getFirstChild();
		Node criterionNode = criteriaNode.getFirstChild();

		while (criterionNode != null) {
			parseCriterion(criterionNode);
			criterionNode = criterionNode.getNextSibling();
		}
	}

	class Criterion {
		private String id, name, criterionScoreResponseType;
		private List<Response> responses;
		private String existingScore;
		/**
		 * Parsing never sets this; it stays null until setTargetID is called.
		 */
		public String targetID;

		Criterion(String name, String criterionID,
				String criterionScoreResponseType, String responses,
				String existingScore) {
			this.name = name;
			this.id = criterionID;
			this.criterionScoreResponseType = criterionScoreResponseType;
			this.responses = new LinkedList<CriteriaAndResponseScoresWidgetData.Response>();
			this.existingScore=existingScore;
			parseResponses(responses);
		}
		public void setTargetID(String targetID) {
			this.targetID = targetID;
		}

		public String getName() {
			return name;
		}

		public String getCriterionScoreResponseType() {
			return criterionScoreResponseType;
		}

		public String getCriterionID() {
			return id;
		}
		public String getTargetID() {
			return targetID;
		}

		public List<Response> listResponses() {
			return responses;
		}
		public String getExistingScore(){
			return existingScore;
		}
		private void parseResponses(String responses) {
			// For example "A1\tYes,B2\tNo" yields two Responses, (A1, Yes) and (B2, No); an entry
			// without a tab throws ArrayIndexOutOfBoundsException at codes[1].
			String responseCodeValue[] = responses.split(",");
			for (String codeDescription : responseCodeValue) {
				String codes[] = codeDescription.split("\t");
				Response response = new Response(codes[0], codes[1]);
				this.responses.add(response);
			}
		}
	}

	class Response {
		private String code;
		private String localisedDescription;

		Response(String code, String localisedDescription) {
			this.code = code;
			this.localisedDescription = localisedDescription;
		}

		public String getCode() {
			return code;
		}

		public String getLocalisedDescription() {
			return localisedDescription;
		}
	}

	/**
	 * Name, SOEvaluationCriterionID, EvaluationScoreType and SOEvaluationResponses must be
	 * present, or getNodeValue is called on null; only SDEvaluationCurrentScore is optional and
	 * defaults to an empty string.
	 */
	private void parseCriterion(Node criterionNode) {
		String name = criterionNode.getAttributes().getNamedItem("Name")
				.getNodeValue();
		String criterionID = criterionNode.getAttributes()
				.getNamedItem("SOEvaluationCriterionID").getNodeValue();
		String criterionScoreResponseType = criterionNode.getAttributes()
				.getNamedItem("EvaluationScoreType").getNodeValue();
		String responses = criterionNode.getAttributes()
				.getNamedItem("SOEvaluationResponses").getNodeValue();
		String existingScore = "";
		if (criterionNode.getAttributes().getNamedItem(
				"SDEvaluationCurrentScore") != null) {
			existingScore = criterionNode.getAttributes().getNamedItem(
					"SDEvaluationCurrentScore").getNodeValue();
		}
		
		Criterion criterion = new Criterion(name, criterionID,
				criterionScoreResponseType, responses, existingScore);
		evaluationCriteria.add(criterion);
	}

	public List<Criterion> listCriterion() {
		return evaluationCriteria;
	}
}
