// Stand-in for the host: a domain marshal, which reads a value the server sends as XML at paths
// and assembles the posted form items back into XML.
package curam.util.client.domain.marshal;

import curam.util.client.model.FormItem;
import curam.util.common.path.Path;
import standin.PlugIn;

import java.util.Map;

public abstract class AbstractDomainMarshal extends PlugIn {

  /** Parses the server's value once; what it returns is handed to get and count. */
  public abstract Object preResolve(String xmlString) throws MarshalException;

  /** Builds the value sent to the server from the posted form items, keyed by path. */
  public abstract String assemble(Map<Path, FormItem> map) throws MarshalException;

  public abstract String get(Object xmlDoc, Path path) throws MarshalException;

  public abstract int count(Object xmlDoc, Path path) throws MarshalException;
}
