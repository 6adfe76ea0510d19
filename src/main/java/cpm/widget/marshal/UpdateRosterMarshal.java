/*
 * Converts between a roster form's fields and an XML document shaped as UpdateRoster >
 * ProviderRosterLineItem > named value elements. assemble sorts the form items by row, puts each
 * row in its own ProviderRosterLineItem, adds readonly and DOMAIN attributes to every value
 * element, and serialises the tree to a string. preResolve parses such a string into a JDOM
 * document. get and count read from that document, so preResolve must run before them. serviceFrom
 * and serviceTo values are validated and reformatted through their domain in both directions;
 * other values pass through as plain text.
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
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Element;

public class UpdateRosterMarshal extends AbstractDomainMarshal {

  /**
   * Parses the posted XML into a JDOM document, which get() and count() then read. The string is
   * read as characters, with no charset conversion.
   */
  public Object preResolve(String xmlString)
      throws MarshalException {

    SAXBuilder sAXBuilder = new SAXBuilder();
    // Do not resolve external entities.
    sAXBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sAXBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    Document document = null;
    try {
      // The returned Document is the xmlDoc argument that get and count later cast without a
      // check.
      document = sAXBuilder.build(new StringReader(xmlString));
    
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return document;

  }
  
  /**
   * Build the xml format from the UIM.
   * 
   * @param formItems - All the fields within a UIM.
   * @throws MarshalException
   * 
   */
  
  public String assemble(Map<Path, FormItem> formItems)
      throws MarshalException {
    
      // The map keys are copied into a list so they can be sorted, because the grouping into line
      // items below needs all paths of one row to sit next to each other.
      List<Path> paths = new ArrayList<Path>();
      JDEException headException = null;
      for (Path path : formItems.keySet())
      {
        paths.add(path);
      }
      Collections.sort(paths, new Comparator<Path>()
      {
        public int compare(Path lhs, Path rhs)
        {
          // Orders paths by the second predicate of the first step, read as an integer, so rows
          // "10", "2", "1" sort as 1, 2, 10 rather than in string order. Collections.sort is
          // stable, so fields of the same row keep their map iteration order. A non-numeric
          // predicate throws NumberFormatException here.
          return Integer.valueOf((String) lhs.getStep(0).getPredicate(1)).compareTo(Integer.valueOf((String) rhs.getStep(0).getPredicate(1)));
        }
      });
          
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    org.w3c.dom.Document document = null;
    String xmlString = null;
    DocumentBuilder documentBuilder = null;

    try {
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
    } catch (ParserConfigurationException e1) {
      e1.printStackTrace();
    }
    document = documentBuilder.newDocument();
    Element updateRoster = document.createElement("UpdateRoster");
    document.appendChild(updateRoster);
    Element providerRosterLineItem = document.createElement("ProviderRosterLineItem");
    updateRoster.appendChild(providerRosterLineItem);
    
    // currentRow starts at 1 to match the line item built before the loop, and a new line item is
    // appended each time the row number changes. For sorted rows 1, 1, 2, 3 this gives three line
    // items, and the first holds two elements.
    int currentRow = 1;
    int row = 0;
    for(Path path : paths)
    {
        row = Integer.parseInt((String)path.getStep(0).getPredicate(1));
        if(row != currentRow)
          {
          currentRow = row;
          providerRosterLineItem = document.createElement("ProviderRosterLineItem");
          updateRoster.appendChild(providerRosterLineItem);
          }
        FormItem formItem = formItems.get(path);
              
        // The element name is the first predicate of the fifth target-path step. A six-step target
        // path whose last step reads "readonly" gives readonly="true"; every other case writes
        // readonly="false".
        String elementName = (String) formItem.getTargetPath().getStep(4).getPredicate(0);
        String readonly = "";
        if(formItem.getTargetPath().size() == 6){
         readonly = formItem.getTargetPath().getStep(5).toString();
        }
      
        
        // Only serviceFrom and serviceTo are parsed and validated against the item's domain and
        // rewritten in the generic format; every other element gets the raw form value.
        if ("serviceFrom".equals(elementName) ||"serviceTo".equals(elementName)) {
          try {
            Element element = document.createElement(elementName);
            if("readonly".equals(readonly)){
              element.setAttribute("readonly", "true");
            } else {
              element.setAttribute("readonly", "false");
            }
            element.setAttribute("DOMAIN", formItem.getDomainName());
            Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(), false);
            String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
            HTMLUtils.appendTextNode(element, pathValue);
            providerRosterLineItem.appendChild(element);
          } catch (JDEException e) {
            // A failing item's label becomes argument zero of its message, and the error is
            // chained instead of thrown, so every invalid row is reported in one exception after
            // the loop.
            e.getMessageObject().setZeroArgument(formItem.getLabel());
            if (headException == null) {
              headException = e;
            } else {
              // add this exception to the exception chain
              headException = headException.addException(e);
            }
          }
        } else {
          Element element = document.createElement(elementName);
          if("readonly".equals(readonly)){
            element.setAttribute("readonly", "true");
          } else {
            element.setAttribute("readonly", "false");
          }
          providerRosterLineItem.appendChild(element);
          element.setAttribute("DOMAIN", formItem.getDomainName());
          HTMLUtils.appendTextNode(element, formItem.getValue());
        }
      }

      // After all rows are processed, any collected errors are thrown together, with
      // MarshalException -134000 appended to the chain, and no XML is returned.
      if (headException != null) {
        headException = headException.addException(
            new MarshalException(-134000));
        throw (MarshalException)headException;
      }
      
      if (document != null) {
        TransformerFactory tFactory = TransformerFactory.newInstance();

        try {
          // A Transformer created without a stylesheet copies the DOM unchanged and writes it as
          // text into the StringWriter.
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

      if (xmlString != null) {
        return xmlString;
      } else {
        return "";
      }
  }

  /**
   * Resolve an xml location, and return the value.
   * 
   * @param path The location in the xml format.
   * @throws MarshalException
   * 
   */
  public String get(Object xmlDoc, Path path) throws MarshalException {
    String value = "";
    String pathValue = "";
    // xmlDoc must be the Document returned by preResolve; the root's children are the line items,
    // one per row.
    org.jdom.Element rootElement = ((Document) xmlDoc).getRootElement();
    List providerRosterLineItemElements = rootElement.getChildren();
    // The first predicate of step 0 names the element to read and the second is the 1-based row
    // number. A third step equal to "readonly" asks for that attribute instead of the text.
    String firstPredicate = path.getStep(0).getPredicate(0).toString();
    String secondPredicate = path.getStep(0).getPredicate(1).toString();
    String secondStep = "";
    if (path.size() >= 3) {
      secondStep = path.getStep(2).toString();
    }
    
    // With an empty row predicate no row is chosen. The DOMAIN attribute of the named element in
    // the first line item is returned, which gives a domain name rather than a value.
    if ("".equals(secondPredicate)) {
      org.jdom.Element providerRosterLineItem = (org.jdom.Element) providerRosterLineItemElements.get(0);
      org.jdom.Element element = providerRosterLineItem.getChild(firstPredicate);
      value = element.getAttributeValue("DOMAIN");
    }

    else {
      // Row predicates count from 1 while the child list counts from 0, so row "3" reads the line
      // item at index 2.
      org.jdom.Element providerRosterLineItem = (org.jdom.Element) providerRosterLineItemElements.get(
          Integer.parseInt(secondPredicate) - 1);
      List providerRosterLineItemChildElements = providerRosterLineItem.getChildren();
      Iterator providerRosterLineItemChildIter = providerRosterLineItemChildElements.iterator();

      while (providerRosterLineItemChildIter.hasNext()) {
        org.jdom.Element childElement = (org.jdom.Element) providerRosterLineItemChildIter.next();
        
        // For serviceFrom and serviceTo the stored text is parsed using the DOMAIN attribute and
        // formatted again; any failure becomes MarshalException -121750 carrying the path.
        if (path.getStep(0).getPredicate(0).equals(childElement.getName()) && (("serviceFrom".equals(childElement.getName())) || ("serviceTo".equals(childElement.getName())))) {
          if("readonly".equals(secondStep)){
            pathValue = childElement.getAttributeValue("readonly");
            return pathValue;
          }
          
          try
          {
            Object valObj = DomainUtils.parseAndValidateGeneric(childElement.getValue(), childElement.getAttributeValue("DOMAIN"));
            pathValue = DomainUtils.format(valObj,childElement.getAttributeValue("DOMAIN"));
            return pathValue;
          }
          catch (Exception e) {
            throw new MarshalException(-121750, e, new String[] {String.valueOf(path)});
          }
        }
        else {
          // Any other matching element returns its readonly attribute or its stored text
          // unchanged.
          if (path.getStep(0).getPredicate(0).equals(childElement.getName())) {
            if("readonly".equals(secondStep)){
              pathValue = childElement.getAttributeValue("readonly");
              return pathValue;
            }
            pathValue = childElement.getValue();
            return pathValue;
          }
        }
      }
    }
    // When no child of the row matches the name, the empty string set at the start is returned.
    return value;
  }
  
  /**
   * Get the count of the xml elements defined within the path.
   * 
   * @param path The location in the xml format.
   * @throws MarshalException
   * 
   */
  public int count(Object xmlDoc, Path path) throws MarshalException {
    org.jdom.Element rootElement = ((Document) xmlDoc).getRootElement();
    List providerRosterLineItemElements = rootElement.getChildren();
    // The count is the number of line items under the root. The path argument is not used, so
    // every path gets the same row count.
    return providerRosterLineItemElements.size();
  }

}
