// Stand-in for the host: answers the values of a page, the field's own value, what its domain
// marshal reads below the field's source path, and the texts of the general resources.
package standin;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.path.util.ClientPaths;
import curam.util.common.path.DataAccessException;
import curam.util.common.path.Path;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DataAccessor {

  private final Path sourcePath;

  private final String value;

  private final AbstractDomainMarshal marshal;

  private final Object document;

  /** A domain with a marshal has the value parsed once, up front. */
  public DataAccessor(Path sourcePath, String value, AbstractDomainMarshal marshal)
      throws DataAccessException {
    this.sourcePath = sourcePath;
    this.value = value;
    this.marshal = marshal;
    document = marshal == null ? null : marshal.preResolve(value);
  }

  public String get(Path path) throws DataAccessException {
    if (ClientPaths.GENERAL_RESOURCES_PATH.isPrefixOf(path) && path.size() == 3) {
      String text = resource(path.getStep(1).toString()).getProperty(path.getStep(2).toString());
      if (text != null) {
        return text;
      }
    } else if (path.equals(sourcePath)) {
      return value;
    } else if (marshal != null && sourcePath.isPrefixOf(path)) {
      return marshal.get(document, path.subPath(sourcePath.size()));
    }
    throw new DataAccessException(Host.NO_VALUE, new String[] {String.valueOf(path)}, null);
  }

  public int count(Path path) throws DataAccessException {
    if (marshal != null && sourcePath.isPrefixOf(path)) {
      return marshal.count(document, path.subPath(sourcePath.size()));
    }
    return 0;
  }

  private static Properties resource(String name) throws DataAccessException {
    Properties texts = new Properties();
    try (InputStream in = DataAccessor.class.getClassLoader()
        .getResourceAsStream(name + ".properties")) {
      if (in != null) {
        texts.load(in);
      }
    } catch (IOException e) {
      throw new DataAccessException(Host.NO_VALUE, new String[] {name}, e);
    }
    return texts;
  }
}
