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
   * This class serves as domain marshal for the ServiceInvoiceLineItemClient rows.
   */
  public class ServiceInvoiceLineItemClientMarshal extends AbstractDomainMarshal {

    /**
     * preResolve constructs a reader for the XML string and parses it into a document
     */
    public Object preResolve(String xmlString) throws MarshalException {
      // The XML string reaches the SAX parser as characters, with no charset conversion.
      SAXBuilder sAXBuilder = new SAXBuilder();
      // external entities are not resolved
      sAXBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sAXBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document document = null;
      try {
        // building document from the reader
        document = sAXBuilder.build(new StringReader(xmlString));
      } catch (JDOMException e) {
        // Parse failures are only printed; the method then returns null instead of throwing, so
        // get and count receive a null document.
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
        // Predicate 1 of the first step is the row index as a string. Comparing it as an Integer
        // puts row 10 after row 9 rather than after row 1. Collections.sort is stable, so fields
        // of one row keep the map's key order.
        public int compare (Path lhs, Path rhs) {
          return Integer.valueOf((String)lhs.getStep(0).getPredicate(1)).compareTo(
            Integer.valueOf((String)rhs.getStep(0).getPredicate(1)));
        }
      });
      
      int noOfPaths = paths.size();
      // The highest row index is taken as the row count, so rows must be numbered from 1 without
      // gaps. The map must hold at least one path.
      int noOfRows = Integer.parseInt(paths.get(noOfPaths-1).getStep(0).getPredicate(1).toString());
      // Every row is expected to carry the same number of fields. For example, 6 paths over rows 1
      // to 3 give 2 columns.
      int noOfColumns = noOfPaths / noOfRows;
      // building service invoice line item client xml element
      Element serviceInvoiceLineItemClient = new Element("ServiceInvoiceLineItemClient");
      // creating client details xml element
      Element clientDetails = new Element("ClientDetails");
      // clientDetails as child for serviceInvoiceLineItemClient
      serviceInvoiceLineItemClient.addContent(clientDetails);

      // Counts the fields placed in the current ClientDetails. With 2 columns, the third path
      // opens a second ClientDetails element.
      int counterForColumns = 0;
      for (Path path : paths) {
        // check for number of columns per row
        if (counterForColumns == noOfColumns) {
          clientDetails = new Element("ClientDetails");
          serviceInvoiceLineItemClient.addContent(clientDetails);
          counterForColumns = 0;
        }
        counterForColumns++;
        // Step 4 predicate 0 of the target path becomes the element name. get later matches it
        // against step 0 predicate 0 of the lookup path.
        FormItem formItem = widgetContentMap.get(path);
        // the date of birth is validated and formatted on the server
        if ("clientDOB".equals(formItem.getTargetPath().getStep(4).getPredicate(0))) {
          try {
              // creating clientDOB xml element and the value of dob is retrieved from formItem
              Element clientDOB = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
              // setting Domain as DOMAIN attribute value
              clientDOB.setAttribute("DOMAIN",formItem.getDomainName());
              // perform server validations on dob
              Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(), false);
              // The date is stored here in generic form. get parses it back with
              // parseAndValidateGeneric and formats it for display.
              String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
              clientDOB.setText(pathValue);
              clientDetails.addContent(clientDOB);
              continue;
          } catch (JDEException e) {
            // if exception is set it to headException and these are validation exceptions
            e.getMessageObject().setZeroArgument(formItem.getLabel());
            // Invalid dates are chained rather than thrown at once, so every bad field in the
            // widget is reported together, each labelled with its form item label.
            if (headException == null) {
              headException = e;
            }else{
              headException = headException.addException(e);
            }
          }
        } else {
          // creating xml elements for remaining path(s)
          Element element = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
          // setting DOMAIN attributes to retrieve them effectively
          element.setAttribute("DOMAIN",formItem.getDomainName());
          element.setText(formItem.getValue());
          clientDetails.addContent(element);
        }
      }
      // The batch is thrown only after all rows are processed, with marshal error -134000 appended
      // last, so no XML is returned.
      if(headException != null){
        headException = headException.addException(new MarshalException(-134000));
        throw (MarshalException)headException;
      }

      // building XML document
      Document outdocument = new Document(serviceInvoiceLineItemClient);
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
      // Stays empty when no child matches the requested field.
      String pathValue = "";
      // retrieving root element from known rendered xml document using JDOM API
      Document document = (Document) xmlDoc;
      Element rootElement = document.getRootElement();
      // retrieving all the children of rootElement which are the client rows
      List siliClientElements = rootElement.getChildren();

      // retrieving the row index from the path
      if (!"".equals(path.getStep(0).getPredicate(1).toString())) {
        // The row index is 1-based. An empty index leaves it at 0 and selects the domain branch
        // below.
        index = Integer.parseInt(path.getStep(0).getPredicate(1).toString());
      }
      // Rows map to ClientDetails children by position, so index 1 reads the first child.
      if (index > 0) {
        // reading all the children of siliClient element and parsing its child elements
        Element siliClient = (Element) siliClientElements.get(index - 1);
        List siliClientChildElements = siliClient.getChildren();
        Iterator siliClientChildIter = siliClientChildElements.iterator();
        while (siliClientChildIter.hasNext()) {
          Element childElement = (Element) siliClientChildIter.next();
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
                // Converts the generic stored date back into the display format of its DOMAIN
                // attribute. Any failure becomes marshal error -121750 naming the path.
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
        // reading all the children of siliClient element and parsing its child elements
        Element siliClient = (Element) siliClientElements.get(0);
        // With no row index, the first row only supplies the DOMAIN attribute of the matching
        // field, not its value.
        List siliClientChildElements = siliClient.getChildren();
        Iterator siliClientChildIter = siliClientChildElements.iterator();
        while (siliClientChildIter.hasNext()) {
          Element childElement = (Element) siliClientChildIter.next();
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
      // The row count is the number of ClientDetails children; the path argument is not used.
      Element rootElement = document.getRootElement();
      // retrieving all the children of rootElement which are the client rows
      List siliClientElements = rootElement.getChildren();
      return siliClientElements.size();
      
    }
}
