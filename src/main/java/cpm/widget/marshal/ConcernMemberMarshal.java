/*
 * Converts a table of form items to and from an XML string in which each selected row becomes a
 * ConcernMember element under a ConcernMemberTrainingProgram root. assemble sorts the item paths
 * by the row number held in the second predicate of their first step. It then builds a W3C DOM
 * with one child element per item, named by the first predicate, and serializes it; only rows
 * whose selected item holds "true" reach the output. preResolve parses such a string into a JDOM
 * document, which get and count then read: count gives the number of members, and get returns
 * either a stored text value by 1-based position or, when the row predicate is empty, an element's
 * DOMAIN attribute.
 */
package cpm.widget.marshal;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.domain.marshal.MarshalException;
import curam.util.client.model.FormItem;
import curam.util.common.path.Path;
import curam.util.dom.html2.HTMLUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ConcernMemberMarshal extends AbstractDomainMarshal{

	/**
	 * A parse failure is printed and gives null instead of an exception. The string is read as
	 * characters, so no charset conversion takes place.
	 */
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
		// The returned document, or null, is what get and count later receive as xmlDoc; count
		// treats null as zero members.
		return document;	
	}

	
	public String assemble(Map<Path,FormItem> map) throws MarshalException {

		List<Path> paths = new ArrayList<Path>();

		for (Path path : map.keySet()) {
			paths.add(path);
		}

		// Orders paths by row number only. Collections.sort is stable, so items in the same row
		// keep the map's key iteration order, which decides the order of child elements inside a
		// member. A row predicate that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException out of the sort.
		Collections
				.sort(paths,
						new Comparator<Path>() {

							@Override
							public int compare(Path lhs, Path rhs) {
								return Integer
										.valueOf(
												(String) lhs.getStep(0)
														.getPredicate(1))
										.compareTo(
												Integer
														.valueOf((String) rhs
																.getStep(0)
																.getPredicate(1)));
							}
						});

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();

		org.w3c.dom.Document document = null;
		String xmlString = null;
		DocumentBuilder documentBuilder = null;

		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		document = documentBuilder.newDocument();
		org.w3c.dom.Element concernMemberTrainingProgram = document
				.createElement("ConcernMemberTrainingProgram");
		document.appendChild(concernMemberTrainingProgram);

		// This first member is not yet in the tree; it is attached only when its row's selected
		// item is "true".
		org.w3c.dom.Element concernMember = document
				.createElement("ConcernMember");
		
		// currentRow starts at 1 so the pre-made member serves row 1; if the lowest row is 2, the
		// first path already creates a new member and the pre-made one is never used.
		int currentRow = 1;
		int row = 0;
		for (Path path : paths) {
			row = Integer
					.parseInt((String) path.getStep(0).getPredicate(1));

			// A change in row number starts a new, still unattached member. Rows need not be
			// consecutive: rows 1, 1, 3 give two members.
			if (row != currentRow) {
				currentRow=row;
				concernMember = document
						.createElement("ConcernMember");
		
			}

			FormItem formItem = map.get(path);
			// The element name comes from the path key, and the item's domain is kept in a DOMAIN
			// attribute so get can report it later.
			String elementName = (String) path.getStep(0).getPredicate(0);
			org.w3c.dom.Element element = document.createElement(elementName);
			concernMember.appendChild(element);
			element.setAttribute("DOMAIN", formItem.getDomainName());
			HTMLUtils.appendTextNode(element, formItem.getValue());

			// The member is attached when its selected item is reached; items of the same row that
			// come later still land in it, because the element object is already in the tree. A
			// row with no selected item, or whose selected value is anything but "true", never
			// appears in the output.
			if(((String) path.getStep(0).getPredicate(0)).equals("selected") && "true".equals(formItem.getValue())){
				concernMemberTrainingProgram.appendChild(concernMember);
			}
			
			
		}

		if (document != null) {

			// A transformer created without a stylesheet copies the DOM unchanged into the string
			// writer.
			TransformerFactory tFactory = TransformerFactory.newInstance();

			try {
				Transformer transformer = tFactory.newTransformer();

				DOMSource source = new DOMSource(document);
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				transformer.transform(source, result);
				xmlString = sw.toString();

			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}

		// If serialization failed, xmlString is still null and an empty string is returned instead
		// of an exception.
		if (xmlString != null) {
			
			return xmlString;
		} else {
			return "";
		}

	}

	public String get(Object xmlDoc, Path path) throws MarshalException {
		
		String value = "";

		Document document = (Document) xmlDoc;
		Element rootElement = document.getRootElement();
		List concernMemberDetailsElements = rootElement.getChildren();

		String firstPredicate = path.getStep(0).getPredicate(0).toString();
		String secondPredicate = path.getStep(0).getPredicate(1).toString();

		// An empty row predicate asks for the item's domain, read from the first stored member; a
		// numeric one is a 1-based position among the stored members, so "2" reads the second
		// member.
		if ("".equals(secondPredicate)) {
			
			Element concernMember = (Element)concernMemberDetailsElements.get(0);
			Element element = concernMember.getChild(firstPredicate);
			value = element.getAttributeValue("DOMAIN");
			
		} else {

			Element concernMember =(Element)concernMemberDetailsElements.get(Integer.parseInt(secondPredicate)-1);			
			value = concernMember.getChild(firstPredicate).getText();
			
		}
		return value;
	}

	
	public int count(Object xmlDoc, Path path) throws MarshalException {

		// preResolve yields null for unparseable input, so such input counts as zero members.
		if (xmlDoc != null) {
			Document document = (Document) xmlDoc;
			Element rootElement = document.getRootElement();
			List concernMemberAttendanceDetailsElements = rootElement
					.getChildren();
			return concernMemberAttendanceDetailsElements.size();
		}

		else
			return 0;
	}

}
