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

public class TrainingMarshal extends AbstractDomainMarshal {

  public Object preResolve(String xmlString) throws MarshalException {
    // The string is parsed as characters, with no charset conversion.
    SAXBuilder sAXBuilder = new SAXBuilder();
    // external entities are not resolved
    sAXBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sAXBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document = null;
    try {
      document = sAXBuilder.build(new StringReader(xmlString));
    } catch (JDOMException e) {
      // Parse errors are printed and the method returns null rather than raising a
      // MarshalException.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return document;
  }

  @Override
  public String assemble(Map<Path, FormItem> widgetContentMap) throws MarshalException {
    List<Path> paths = new ArrayList<Path>();
    JDEException headException = null;
    Iterator<Path> iter = widgetContentMap.keySet().iterator();
    while(iter.hasNext()) {
      Path path = iter.next();
      paths.add(path);
    }

    // Sort on the index into the program list.
    Collections.sort(paths, new Comparator<Path>() {
      public int compare (Path lhs, Path rhs) {
        // The row index in predicate 1 is compared as an integer, so "10" follows "9". The stable
        // sort keeps each row's fields in map order.
        return Integer.valueOf((String)lhs.getStep(0).getPredicate(1)).compareTo(
          Integer.valueOf((String)rhs.getStep(0).getPredicate(1)));
      }
    });
    
    int noOfPaths = paths.size();
    // The highest row index becomes the row count, so rows must be numbered 1..n, and at least one
    // path is required.
    int noOfRows = Integer.parseInt(paths.get(noOfPaths-1).getStep(0).getPredicate(1).toString());
    // Each Training element is expected to get the same number of fields. For example, 9 paths
    // across rows 1 to 3 give 3 per row.
    int noOfColumns = noOfPaths / noOfRows;
    Element memberTrainingProgram = new Element("MemberTrainingProgram");
    
    Element training = new Element("Training");
    memberTrainingProgram.addContent(training);
    // Counts the fields placed in the current Training element. Reaching noOfColumns opens the
    // next one.
    int counterForColumns = 0;
    for (Path path : paths) {
      // start a new Training element once a row is complete
      if (counterForColumns == noOfColumns) {
          training = new Element("Training");
          memberTrainingProgram.addContent(training);
          counterForColumns = 0;
      }
      counterForColumns++;
      // The element name comes from step 4 predicate 0 of the target path. get matches it with
      // step 0 predicate 0 of the lookup path.
      FormItem formItem = widgetContentMap.get(path);
      // date fields are validated and formatted on the server
      if ("authorizedFrom".equals(formItem.getTargetPath().getStep(4).getPredicate(0))
          || "toBeCompletedBy".equals(formItem.getTargetPath().getStep(4).getPredicate(0))) {
        try {
            // Built for either authorizedFrom or toBeCompletedBy, since the name is taken from the
            // target path.
            Element authorizedFrom = new Element(formItem.getTargetPath().getStep(4).getPredicate(0).toString());
            authorizedFrom.setAttribute("DOMAIN",formItem.getDomainName());
            Object valObj = DomainUtils.parseAndValidate(formItem.getValue(), formItem.getDomainName(), false);
            // The date is written in generic form; get reads it back with parseAndValidateGeneric.
            String pathValue = DomainUtils.formatGeneric(valObj, formItem.getDomainName());
            authorizedFrom.setText(pathValue);
            training.addContent(authorizedFrom);
        } catch (JDEException e) {
          // Failures from both date fields are labelled and chained so all of them are reported
          // together.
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
        training.addContent(element);
      }
    }
    // No XML is produced if any date failed; the chain ends with marshal error -134000.
    if(headException != null){
      headException = headException.addException(new MarshalException(-134000));
      throw (MarshalException)headException;
    }

    Document outdocument = new Document(memberTrainingProgram);
    XMLOutputter xmlOutputter = new XMLOutputter();
    return xmlOutputter.outputString(outdocument);
  }

  public String get(Object xmlDoc, Path path) throws MarshalException {
    int index = 0;
    String pathValue = "";
    // Retrieve the root element from the marshalled xml document
    Document document = (Document) xmlDoc;
    Element rootElement = document.getRootElement();
    // Retrieve all the children of the rootElement which are the training elements
    List trainingProgramElements = rootElement.getChildren();

    if (!"".equals(path.getStep(0).getPredicate(1).toString())) {
      // An empty row index keeps 0 and selects the DOMAIN lookup branch below.
      index = Integer.parseInt(path.getStep(0).getPredicate(1).toString());
    }
    // Row indexes are 1-based and address Training children by position.
    if (index > 0) {
      // set all child elements of the training element
      Element trainingProgram = (Element) trainingProgramElements.get(index - 1);
      List trainingProgramChildElements = trainingProgram.getChildren();
      Iterator trainingProgramChildIter = trainingProgramChildElements.iterator();
      while (trainingProgramChildIter.hasNext()) {
        Element childElement = (Element) trainingProgramChildIter.next();
        // Check to see if the childElement's name matches the
        // predicate in the path, if so set the pathValue using that childElement's value
        if (path.getStep(0).getPredicate(0).equals(childElement.getName())) {
          if ("authorizedFrom".equals(childElement.getName()) || "toBeCompletedBy".equals(childElement.getName())) {
            // retrieve domain
            String domainName = childElement.getAttributeValue("DOMAIN");
            // retrieve server xml value and assigning to pathValue
            String value = childElement.getValue();
            try {
              // using DomainUtils.parseAndValidateGeneric to validate domain value
              Object valObj = DomainUtils.parseAndValidateGeneric(value, domainName);
              // Reformats the generic stored date for display in its DOMAIN. Any failure becomes
              // marshal error -121750 naming the path.
              pathValue = DomainUtils.format(valObj, domainName);
              break;
            } catch (Exception e) {
              throw new MarshalException(-121750, e, new String[] { String.valueOf(path) });
            }
          } else {
            pathValue = childElement.getValue();
            break;
          }
        }
      }
    } else {
      // set all child elements of the first training element
      Element trainingProgram = (Element) trainingProgramElements.get(0);
      // With no row index, the first Training element supplies the matching field's DOMAIN
      // attribute, not its value.
      List trainingProgramChildElements = trainingProgram.getChildren();
      Iterator trainingProgramChildIter = trainingProgramChildElements.iterator();
      while (trainingProgramChildIter.hasNext()) {
        Element childElement = (Element) trainingProgramChildIter.next();
        // Check to see if the childElement's name matches the
        // predicate in the path, if so set the pathValue using that childElement's domain
        if (path.getStep(0).getPredicate(0).equals(childElement.getName())) {
          pathValue = childElement.getAttributeValue("DOMAIN");
          break;
        }
      }
    }
    return pathValue;
  }
  
  public int count (Object xmlDoc, Path path)throws MarshalException {
    Document document = (Document) xmlDoc;
    Element rootElement = document.getRootElement();
    List trainingProgramElements = rootElement.getChildren();
    // The row count is the number of Training children; the path is not used.
    return trainingProgramElements.size();
    
  }
  
}
