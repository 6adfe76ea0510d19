package cpm.widget.marshal;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.domain.marshal.MarshalException;
import curam.util.client.domain.util.DomainUtils;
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

  /**
   * This class serves as domain marshal for the ServiceInvoiceRequestLineItemClient rows.
   */
  public class ServiceInvoiceRequestLineItemClientMarshal extends AbstractDomainMarshal {

    /**
     * preResolve constructs a reader for the XML string and parses it into a document
     */
    public Object preResolve(String xmlString) throws MarshalException {
      // The string reaches the SAX parser as characters, with no charset conversion.
      SAXBuilder sAXBuilder = new SAXBuilder();
      // external entities are not resolved
      sAXBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sAXBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document document = null;
      try {
        // building document from the reader
        document = sAXBuilder.build(new StringReader(xmlString));
      } catch (JDOMException e) {
        // Malformed XML is printed and swallowed here. The method returns null, so get and count
        // would then cast and read a null document.
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return document;
    }

    /**
     * assemble parses the input path map and returns the corresponding XML along with the domain
     */
    @Override
    public String assemble(Map<Path, FormItem> widgetContentMap) throws MarshalException {
      List<Path> paths = new ArrayList<Path>();
      JDEException headException = null;
      Iterator<Path> iter = widgetContentMap.keySet().iterator();
      while(iter.hasNext()) {
        Path path = iter.next();
        paths.add(path);
      }
  
      // sort paths in order 1, 2, 3, so on
      Collections.sort(paths, new Comparator<Path>() {
        // The row index in predicate 1 is compared numerically, so "10" sorts after "9". The sort
        // is stable, so fields within one row stay in the map's iteration order.
        public int compare (Path lhs, Path rhs) {
          return Integer.valueOf((String)lhs.getStep(0).getPredicate(1)).compareTo(
            Integer.valueOf((String)rhs.getStep(0).getPredicate(1)));
        }
      });
      
      int noOfPaths = paths.size();
      // The last sorted path carries the highest row index, which serves as the row count. This
      // holds only when rows run 1..n with no gaps, and it needs at least one path.
      int noOfRows = Integer.parseInt(paths.get(noOfPaths-1).getStep(0).getPredicate(1).toString());
      // Assumes a uniform field count per row. For example, 8 paths with a highest index of 4 give
      // 2 fields per ClientDetails.
      int noOfColumns = noOfPaths / noOfRows;
      // building service invoice request line item client xml element
      Element serviceInvoiceRequestLineItemClient = new Element("ServiceInvoiceRequestLineItemClient");
      // creating client details xml element
      Element clientDetails = new Element("ClientDetails");
      // clientDetails as child for serviceInvoiceRequestLineItemClient
      serviceInvoiceRequestLineItemClient.addContent(clientDetails);

      // Once this reaches noOfColumns, the next path starts a fresh ClientDetails. The split
      // therefore depends on the numeric sort above.
      int counterForColumns = 0;
      for (Path path : paths) {
        // check for number of columns per row
        if (counterForColumns == noOfColumns) {
          clientDetails = new Element("ClientDetails");
          serviceInvoiceRequestLineItemClient.addContent(clientDetails);
          counterForColumns = 0;
        }
        counterForColumns++;
        // The field name used as the XML element name comes from step 4 predicate 0. get looks it
        // up by step 0 predicate 0, so both must name the same field.
        FormItem formItem = widgetContentMap.get(path);
        // the date of birth is validated and formatted on the server
        if ("clientDOB".equals(formItem.getTargetPath().getStep(4).getPredicate(0))) {
          try {
            // creating clientDOB xml element and the value of dob is retrieved from formItem 
              Element clientDOB = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
              clientDOB.setAttribute("DOMAIN",formItem.getDomainName());
              // perform server validations on dob
              Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(), false);
              // formatGeneric keeps the date in the generic form that get later reads with
              // parseAndValidateGeneric.
              String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
              clientDOB.setText(pathValue);
              clientDetails.addContent(clientDOB);
              continue;
          } catch (JDEException e) {
            // The form item label fills the message's first argument so the user can tell which
            // date failed. Errors are chained so all of them surface in one pass.
            e.getMessageObject().setZeroArgument(formItem.getLabel());
            if (headException == null) {
              headException = e;
            }else{
              headException = headException.addException(e);
            }
          }
        } else {
          // creating xml elements for remaining path(s)
          Element element = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
          // setting the domain as DOMAIN attribute
          element.setAttribute("DOMAIN",formItem.getDomainName());
          element.setText(formItem.getValue());
          clientDetails.addContent(element);
        }
      }
      // Any date error aborts the whole assembly after the loop, with marshal error -134000 added
      // to the chain.
      if(headException != null){
        headException = headException.addException(new MarshalException(-134000));
        throw (MarshalException)headException;
      }

      // building XML document
      Document outdocument = new Document(serviceInvoiceRequestLineItemClient);
      XMLOutputter xmlOutputter = new XMLOutputter();
      //returns XML document as string
      return xmlOutputter.outputString(outdocument);
    }

    /**
     * get parses the xml document and retrieves path value for that row and column
     */
    @Override
    public String get(Object xmlDoc, Path path) throws MarshalException {
      int index = 0;
      // Returned as an empty string when the row has no element for the requested field.
      String pathValue = "";
      // retrieving root element from known rendered xml document using JDOM API
      Document document = (Document) xmlDoc;
      Element rootElement = document.getRootElement();
      // retrieving all the children of rootElement which are the client rows
      List serviceInvoiceRequestLineItemClientElements = rootElement.getChildren();

      // retrieving the row index from the path
      if (!"".equals(path.getStep(0).getPredicate(1).toString())) {
        // An empty row index stays 0, which selects the branch returning the field's DOMAIN
        // instead of its value.
        index = Integer.parseInt(path.getStep(0).getPredicate(1).toString());
      }
      // Row indexes start at 1 and match ServiceInvoiceRequestLineItemClient children by position.
      if (index > 0) {
        // reading all the children of "serviceInvoiceRequestLineItemClient" element and parsing its child elements
        Element serviceInvoiceRequestLineItemClient = (Element) serviceInvoiceRequestLineItemClientElements.get(index - 1);
        List serviceInvoiceRequestLineItemClientChildElements = serviceInvoiceRequestLineItemClient.getChildren();
        Iterator serviceInvoiceRequestLineItemClientChildIter = serviceInvoiceRequestLineItemClientChildElements.iterator();
        while (serviceInvoiceRequestLineItemClientChildIter.hasNext()) {
          Element childElement = (Element) serviceInvoiceRequestLineItemClientChildIter.next();
          // perform path equality check
          if (path.getStep(0).getPredicate(0).equals(childElement.getName())) {
            // check if clientDOB field needs to be set
            if ("clientDOB".equals(childElement.getName())) {
              // retrieving domain from input child element
              String domainName = childElement.getAttributeValue("DOMAIN");
              // retrieving the stored xml value
              String value = childElement.getValue();
              try {
                // using DomainUtils to validate domain value
                Object valObj = DomainUtils.parseAndValidateGeneric(value, domainName);
                // The stored generic date is reformatted for display using the domain saved in its
                // DOMAIN attribute. A parse or format failure is rethrown as marshal error -121750
                // with the path.
                pathValue = DomainUtils.format(valObj, domainName);
                break;
              } catch (Exception e) {
                throw new MarshalException(-121750, e, new String[] { String.valueOf(path) });
              }
            } else {
              // if other than ClientDOB row
              pathValue = childElement.getValue();
              break;
            }
          }
        }
      } else {
        // reading all the children of "serviceInvoiceRequestLineItemClient" element and parsing its child elements
        Element serviceInvoiceRequestLineItemClient = (Element) serviceInvoiceRequestLineItemClientElements.get(0);
        // Without a row index, only the first row is consulted, and it yields the matching field's
        // DOMAIN attribute.
        List serviceInvoiceRequestLineItemClientChildElements = serviceInvoiceRequestLineItemClient.getChildren();
        Iterator serviceInvoiceRequestLineItemClientChildIter = serviceInvoiceRequestLineItemClientChildElements.iterator();
        while (serviceInvoiceRequestLineItemClientChildIter.hasNext()) {
          Element childElement = (Element) serviceInvoiceRequestLineItemClientChildIter.next();
          if (path.getStep(0).getPredicate(0).equals(childElement.getName())) {
            // returning domain name
            pathValue = childElement.getAttributeValue("DOMAIN");
            break;
          }
        }
      }
      return pathValue;
    }
    @Override
    public int count(Object xmlDoc, Path path) throws MarshalException {
      // retrieving root element from known rendered xml document using JDOM API
      Document document = (Document) xmlDoc;
      // The number of rows equals the number of ClientDetails children; the path is ignored.
      Element rootElement = document.getRootElement();
      // retrieving all the children of rootElement which are the client rows
      List serviceInvoiceRequestLineItemClientElements = rootElement.getChildren();
      return serviceInvoiceRequestLineItemClientElements.size();
    }
}
