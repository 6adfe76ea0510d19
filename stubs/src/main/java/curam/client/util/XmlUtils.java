// Stand-in for the host: parses XML text with the JDK's DOM parser.
package curam.client.util;

import curam.util.client.ClientException;
import standin.Host;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class XmlUtils {

  private XmlUtils() {
  }

  public static Document parseXmlText(String xmlText) throws ClientException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xmlText)));
    } catch (Exception e) {
      throw new ClientException(Host.BAD_XML, xmlText, e);
    }
  }
}
