/*
 * Converts a grid of response scores to and from an XML string with a
 * CriterionResponseScoresElement root holding one ResponseScore element per row. Unlike the other
 * marshals here, assemble builds the tree with JDOM and groups items by count: after sorting paths
 * by row number, it derives a column count from the number of items and the highest row, and
 * starts a new ResponseScore after each full set of columns. Each child is named after the first
 * predicate of the fifth step of the item's target path and keeps the item's domain in a DOMAIN
 * attribute. preResolve parses the string back into a JDOM document, from which get reads a value
 * by 1-based row, or a DOMAIN when the row predicate is empty, and count gives the number of rows.
 */
package cpm.widget.marshal;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.domain.marshal.MarshalException;
import curam.util.client.model.FormItem;
import curam.util.common.JDEException;
import curam.util.common.path.Path;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ResponseScoreMarshal extends AbstractDomainMarshal{
	
	public Object preResolve(String xmlString) throws MarshalException {
		
		
		SAXBuilder sAXBuilder = new SAXBuilder();
		// Keep external entities out of the parsed document
		sAXBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sAXBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = null;
		try {
		 document = sAXBuilder.build(new StringReader(xmlString));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}
	
	public String assemble(Map<Path,FormItem> map) throws MarshalException {
		
		List<Path> paths = new ArrayList<Path>();
		JDEException headException = null;
		
		for(Path path: map.keySet()) {
			paths.add(path);
		}
		
		// Stable sort by row number, so items of one row keep the map's key iteration order and
		// stay together before grouping by count. A non-integer row predicate throws
		// NumberFormatException.
		Collections.sort(paths, new Comparator<Path>() {
			
			@Override
			public int compare(Path lhs, Path rhs) { 
				return Integer.valueOf((String)lhs.getStep(0).getPredicate(1)).compareTo(Integer.valueOf((String)rhs.getStep(0).getPredicate(1)));
			}		
		});
		
		int noOfPaths = paths.size();
		// After sorting, the last path carries the highest row number, which is taken as the row
		// count. An empty map makes paths.get(-1) throw IndexOutOfBoundsException, and a highest
		// row of 0 makes the division below throw ArithmeticException.
		int noOfRows = Integer.parseInt(paths.get(noOfPaths - 1).getStep(0).getPredicate(1).toString());
		// Integer division: 6 items over 3 rows give 2 columns. Groups match rows only when every
		// row has the same number of items; 5 items over 2 rows give 2 columns and three
		// ResponseScore elements of 2, 2 and 1 items.
		int noOfColumns = noOfPaths / noOfRows;
		
		
		Element criterionResponseScoresElement = new Element("CriterionResponseScoresElement");
		Element responseScore = new Element("ResponseScore");
		criterionResponseScoresElement.addContent(responseScore);
		int counterForColumns=0;
		for(Path path: paths) {
			
			// Once a group is full, a new ResponseScore is started and attached; with 2 columns,
			// items 1 and 2 go to the first group, 3 and 4 to the second.
			if(counterForColumns==noOfColumns){
				responseScore = new Element("ResponseScore");
				criterionResponseScoresElement.addContent(responseScore);
				counterForColumns = 0;
			}	
			
			counterForColumns++;
			FormItem formItem = map.get(path);			
			Element element = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());			
			element.setAttribute("DOMAIN", formItem.getDomainName());	
			// The value is stored as entered; no domain validation happens in this marshal.
			element.setText(formItem.getValue());
			responseScore.addContent(element);
		}
		
		if (headException != null) {
			headException = headException.addException(new MarshalException(-134000));
			throw (MarshalException)headException;
		}
		else {
			// The root is wrapped in a new document and serialized by XMLOutputter with its
			// default format.
			Document outdocument = new Document(criterionResponseScoresElement);
			XMLOutputter xmlOutputter = new XMLOutputter();
			return xmlOutputter.outputString(outdocument);
		}
		
	}

	public String get(Object xmlDoc, Path path) throws MarshalException {
		
		int index = 0;
		String pathValue = "";
		
		Document document = (Document) xmlDoc;
		Element rootElement = document.getRootElement();
		List responseScoreElements = rootElement.getChildren();

		// An empty row predicate leaves index at 0, which selects the domain lookup branch below.
		if(!"".equals(path.getStep(0).getPredicate(1).toString())) {
			index = Integer.parseInt(path.getStep(0).getPredicate(1).toString());
		}
		
		if(index > 0) {
			// A positive index is 1-based, so 2 selects the second ResponseScore; the first child
			// named like the first predicate gives the value, and no match returns an empty
			// string.
			Element responseScore =(Element)responseScoreElements.get(index-1);
			List responseScoreChildElements = responseScore.getChildren();
			Iterator responseScoreChildIter = responseScoreChildElements.iterator();
			while (responseScoreChildIter.hasNext()) {
	
				Element childElement = (Element) responseScoreChildIter.next();
				if(path.getStep(0).getPredicate(0).equals(childElement.getName())){
	
					pathValue = childElement.getValue();
					return pathValue;
					
				}
				
			}
		}
		else {
			
			// The domain is read from the DOMAIN attribute of the matching child in the first
			// ResponseScore; no match returns an empty string.
			Element criterionResponseScore =(Element)responseScoreElements.get(0);
			List criterionResponseScoreChildElements = criterionResponseScore.getChildren();
			Iterator criterionResponseScoreChildIter = criterionResponseScoreChildElements.iterator();
			while (criterionResponseScoreChildIter.hasNext()) {

				Element childElement = (Element) criterionResponseScoreChildIter.next();
				
				if(path.getStep(0).getPredicate(0).equals(childElement.getName())){

					pathValue = childElement.getAttributeValue("DOMAIN");
					return pathValue;
				}
			}
		}
		return pathValue;
	}
	
	public int count(Object xmlDoc, Path path) throws MarshalException {

			// Returns the number of ResponseScore rows, one per child of the root; xmlDoc is
			// dereferenced directly here.
			Document document = (Document) xmlDoc;
			Element rootElement = document.getRootElement();
			List responseScoreElements = rootElement.getChildren();
			
			return responseScoreElements.size();
			}
}
