/*
 * Converts completed-training rows to and from an XML string with a RecordCompletedTraining root,
 * where a row appears as a ConcernMember element only when its selected item holds "true".
 * assemble sorts item paths by the row number in the second predicate of their first step, names
 * each child after the first predicate of the fifth step of the item's target path, and stores
 * dateCompleted in its domain's generic form. Invalid dates are gathered into one chained
 * MarshalException that is thrown once all items are handled. preResolve parses the string into a
 * JDOM document; get reads values by 1-based member position, showing dateCompleted in display
 * form, or returns a DOMAIN when the row predicate is empty, and count gives the number of
 * members.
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

public class RecordCompletedTrainingMarshal extends AbstractDomainMarshal{

	
	/**
	 * The string is read as characters, with no charset conversion. A parse failure is printed and
	 * gives null.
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
		return document;	
	}

	
	public String assemble(Map<Path,FormItem> map) throws MarshalException {
		
		List<Path> paths = new ArrayList<Path>();
		// Head of the chain of date failures; non-null after the loop means the method throws
		// instead of returning XML.
		JDEException headException = null;
		for (Path path : map.keySet()) {
			paths.add(path);
		}
		// Stable sort by row number only; items of one row keep the map's key iteration order,
		// which fixes their element order. A non-integer row predicate throws
		// NumberFormatException.
		Collections.sort(paths,new Comparator<Path>() {
							@Override
							public int compare(Path lhs, Path rhs) {
								return Integer.valueOf((String) lhs.getStep(0)
														.getPredicate(1))
										.compareTo(Integer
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
		org.w3c.dom.Element recordCompletedTraining = document
				.createElement("RecordCompletedTraining");
		document.appendChild(recordCompletedTraining);

		// This first member is attached only when its row's selected item is "true".
		org.w3c.dom.Element concernMember = document
				.createElement("ConcernMember");
		
		// currentRow starts at 1 so the pre-made member serves row 1; when the lowest row is
		// higher, the first path already replaces it.
		int currentRow = 1;
		int row = 0;
		for (Path path : paths) {
			row = Integer
					.parseInt((String) path.getStep(0).getPredicate(1));

			// A new row number starts a new member, which stays out of the tree until its selected
			// item says "true".
			if (row != currentRow) {
				currentRow=row;
				concernMember = document.createElement("ConcernMember");
			}

			FormItem formItem = map.get(path);
			// Only the dateCompleted item is validated; every other item is stored as entered.
			if("dateCompleted".equals(formItem.getTargetPath().getStep(4).getPredicate(0))) {
				
				try{
					org.w3c.dom.Element dateCompleted = document.createElement(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
					// The element is attached before the value is parsed, so when the date is
					// invalid the row still holds an empty dateCompleted element carrying its
					// DOMAIN.
					concernMember.appendChild(dateCompleted);
					dateCompleted.setAttribute("DOMAIN", formItem.getDomainName());
					// Parsing against the item's domain and formatting in generic form keeps the
					// stored date independent of how it was typed.
					Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(),false);
					String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
					HTMLUtils.appendTextNode(dateCompleted, pathValue);
				}
				catch(JDEException jdeException) {
					
					// The field label becomes the message's first argument, and failures are
					// chained so that every bad date in the form is reported together.
					jdeException.getMessageObject().setZeroArgument(formItem.getLabel());
					if (headException == null) {
						headException = jdeException;
					} else {
						headException = headException.addException(jdeException);
					}
				}
			}
			else {
			
				org.w3c.dom.Element element = document.createElement(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
				element.setAttribute("DOMAIN", formItem.getDomainName());		
				HTMLUtils.appendTextNode(element, formItem.getValue());
				concernMember.appendChild(element);
			}
	
			// The member is attached on reaching its selected item; items of the same row after it
			// still land in it because the element is already in the tree. Rows without a "true"
			// selected value are left out of the output.
			if(((String) path.getStep(0).getPredicate(0)).equals("selected") && "true".equals(formItem.getValue())){
				recordCompletedTraining.appendChild(concernMember);
			}
		}

		// Any date failure stops serialization: a final MarshalException with code -134000 joins
		// the chain and the head is thrown.
		if (headException != null) {
			headException = headException.addException(new MarshalException(-134000));
			throw (MarshalException)headException;
		}
		else if (document != null) {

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
		String domainName;

		Document document = (Document) xmlDoc;
		Element rootElement = document.getRootElement();
		List concernMemberDetailsElements = rootElement.getChildren();

		String firstPredicate = path.getStep(0).getPredicate(0).toString();
		String secondPredicate = path.getStep(0).getPredicate(1).toString();

		// An empty row predicate returns the DOMAIN attribute of the named child in the first
		// stored member.
		if ("".equals(secondPredicate)) {
			
			Element concernMember = (Element)concernMemberDetailsElements.get(0);
			Element element = concernMember.getChild(firstPredicate);
			value = element.getAttributeValue("DOMAIN");
			
		} else {

			// A numeric row predicate is a 1-based position among stored members, so "2" reads the
			// second one.
			Element concernMember =(Element)concernMemberDetailsElements.get(Integer.parseInt(secondPredicate)-1);			
			
			// dateCompleted is parsed with the domain kept in its own DOMAIN attribute and
			// converted from generic to display form; any failure becomes a MarshalException with
			// code -121750 and the path as argument.
			if(path.getStep(0).getPredicate(0).equals(firstPredicate) && "dateCompleted".equals(firstPredicate)) {
			
				domainName = concernMember.getChild(firstPredicate).getAttributeValue("DOMAIN");
				String dateValue =  concernMember.getChild(firstPredicate).getText();
				
				try{
					
					Object valObj = DomainUtils.parseAndValidateGeneric(dateValue, domainName);
					return DomainUtils.format(valObj, domainName);
				}
				catch(Exception e) {
					throw new MarshalException(-121750, e, new String[] { String.valueOf(path) });
				}
			}
			else if(path.getStep(0).getPredicate(0).equals(firstPredicate)) {
				
				// Other names return the element's text exactly as stored.
				return concernMember.getChild(firstPredicate).getText();
			}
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
