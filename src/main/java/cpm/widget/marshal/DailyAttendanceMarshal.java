/*
 * Converts daily attendance rows to and from an XML string with a ConcernMemberDailyAttendance
 * root that holds one DailyAttendance element per row. assemble sorts item paths by the row number
 * in the second predicate of their first step, names each child element after the first predicate
 * of the fifth step of the item's target path, and stores dates in their domain's generic form
 * after validating them. Invalid dates are collected and thrown together as one chained
 * MarshalException once every item is processed, so no string is returned in that case. preResolve
 * parses the string into a JDOM document; get reads a value back by 1-based row, turning dates
 * into display form, or returns an element's DOMAIN when the row predicate is empty, and count
 * gives the number of rows.
 */
package cpm.widget.marshal;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.domain.marshal.MarshalException;
import curam.util.client.domain.util.DomainUtils;
import curam.util.client.model.FormItem;
import curam.util.common.JDEException;
import curam.util.common.path.Path;
import curam.util.dom.html2.HTMLUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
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

public class DailyAttendanceMarshal extends AbstractDomainMarshal{

	
	public Object preResolve(String xmlString) throws MarshalException {
		
		
		// The string is read as characters, with no charset conversion. A parse failure is printed
		// and gives null.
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
		// Head of the chain of date failures; it stays null while every date is valid and decides
		// after the loop whether the method throws.
		JDEException headException = null;

		for (Path path : map.keySet()) {
			paths.add(path);
		}

		// Stable sort by row number only, so items in one row keep the map's key iteration order
		// and with it their element order. A non-integer row predicate throws
		// NumberFormatException.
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
		org.w3c.dom.Element concernMemberDailyAttendance = document
				.createElement("ConcernMemberDailyAttendance");
		document.appendChild(concernMemberDailyAttendance);

		org.w3c.dom.Element dailyAttendance = document
				.createElement("DailyAttendance");
		// Each DailyAttendance is attached as soon as it is created, so every row reaches the
		// output whatever its values.
		concernMemberDailyAttendance.appendChild(dailyAttendance);
		
		int currentRow = 1;
		int row = 0;
		for (Path path : paths) {
			row = Integer
					.parseInt((String) path.getStep(0).getPredicate(1));

			// A new row number opens and attaches a new DailyAttendance; rows 1, 1, 2 give two
			// elements with two and one children.
			if (row != currentRow) {
				currentRow=row;
				dailyAttendance = document
						.createElement("DailyAttendance");
				concernMemberDailyAttendance.appendChild(dailyAttendance);
			}

			FormItem formItem = map.get(path);
			// The element name comes from the item's target path, not from the path key used for
			// sorting and grouping.
			String elementName = (String) formItem.getTargetPath().getStep(4).getPredicate(0);
			if("date".equals(elementName)) {
				try {
			
					org.w3c.dom.Element element = document.createElement(elementName);
					element.setAttribute("DOMAIN", formItem.getDomainName());		
					// The entered value is parsed against the item's domain and rewritten in that
					// domain's generic form, so the stored date does not depend on how it was
					// typed. The element is attached only after this succeeds, so a bad date
					// leaves no element in its row.
					Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(),false);
					String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
					HTMLUtils.appendTextNode(element, pathValue);
					dailyAttendance.appendChild(element);
				}
				catch(JDEException e) {
					// On an invalid date, the field label becomes the message's first argument.
					// Failures are chained so that every bad date is reported together.
					e.getMessageObject().setZeroArgument(formItem.getLabel());
					if (headException == null) {
						headException = e;
					} else {
						headException = headException.addException(e);
					}
				}
			}
			
			else {
				
				// Values other than dates are stored exactly as entered, with no validation.
				org.w3c.dom.Element element = document.createElement(elementName);
				element.setAttribute("DOMAIN", formItem.getDomainName());		
				HTMLUtils.appendTextNode(element, formItem.getValue());
				dailyAttendance.appendChild(element);
			}
			
		}

		if (headException != null) {
			// A final MarshalException with code -134000 is appended to the chain before the head
			// is thrown; the XML is then never serialized.
			headException = headException.addException(new MarshalException(-134000));
			throw (MarshalException) headException;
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

		// If serialization failed, xmlString is still null and an empty string is returned.
		if (xmlString != null) {
			
			return xmlString;
		} else {
			return "";
		}

	}

	public String get(Object xmlDoc, Path path) throws MarshalException {
		
		String value = "";
		String pathValue = "";

		Document document = (Document) xmlDoc;
		Element rootElement = document.getRootElement();
		List dailyAttendanceElements = rootElement.getChildren();

		String firstPredicate = path.getStep(0).getPredicate(0).toString();
		String secondPredicate = path.getStep(0).getPredicate(1).toString();

		// An empty row predicate returns the DOMAIN attribute of the named child in the first row.
		if ("".equals(secondPredicate)) {
			
			Element dailyAttendance = (Element)dailyAttendanceElements.get(0);
			Element element = dailyAttendance.getChild(firstPredicate);
			value = element.getAttributeValue("DOMAIN");
			
		} else {

			// A numeric row predicate is 1-based, so "3" selects the third DailyAttendance. Its
			// children are scanned for the first one named like the first predicate; if none
			// matches, the loop ends and the method returns an empty string.
			Element dailyAttendance =(Element)dailyAttendanceElements.get(Integer.parseInt(secondPredicate)-1);
			List dailyAttendanceChildElements = dailyAttendance.getChildren();
			Iterator dailyAttendanceChildIter = dailyAttendanceChildElements.iterator();
			while (dailyAttendanceChildIter.hasNext()) {

				Element childElement = (Element) dailyAttendanceChildIter.next();
				if(path.getStep(0).getPredicate(0).equals(childElement.getName())){

					pathValue = childElement.getValue();
					try{	
						// Only values whose DOMAIN is CPM_WIDGET_DA_DATE are converted from the
						// stored generic form back to display form; other values are returned as
						// stored. A matching child with no DOMAIN attribute makes this comparison
						// throw, which the catch below turns into a MarshalException.
						if(childElement.getAttributeValue("DOMAIN").equals("CPM_WIDGET_DA_DATE")){
							Object dateObj = DomainUtils.parseAndValidateGeneric(pathValue, "CPM_WIDGET_DA_DATE");
							pathValue = DomainUtils.format(dateObj, "CPM_WIDGET_DA_DATE");
						}
						return pathValue;
						}
					catch(Exception e) {
						// Any conversion failure is wrapped with code -121750, the cause, and the
						// path as message argument.
						throw new MarshalException(-121750, e, new String[] {
							String.valueOf(path)
					});
					}
				}
				
			}
		}
		return value;
	}

	
	public int count(Object xmlDoc, Path path) throws MarshalException {

			// Returns the number of DailyAttendance rows, one per child of the root; xmlDoc is
			// dereferenced directly here.
			Document document = (Document) xmlDoc;
			Element rootElement = document.getRootElement();
			List dailyAttendanceElements = rootElement
					.getChildren();
			return dailyAttendanceElements.size();
		
	}

}
