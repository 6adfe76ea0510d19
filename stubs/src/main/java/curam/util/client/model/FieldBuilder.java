// Stand-in for the host: builds fields; getComponent clears the builder for the next field.
package curam.util.client.model;

import curam.util.common.path.Path;
import standin.Binding;
import standin.Domain;
import standin.Parameters;

public class FieldBuilder {

  private Path sourcePath;

  private Path targetPath;

  private Domain domain;

  private Parameters parameters = new Parameters();

  private Object userObject;

  FieldBuilder() {
  }

  public void setSourcePath(Path sourcePath) {
    this.sourcePath = sourcePath;
  }

  public void setTargetPath(Path targetPath) {
    this.targetPath = targetPath;
  }

  public void setDomain(Domain domain) {
    this.domain = domain;
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void setUserObject(Object userObject) {
    this.userObject = userObject;
  }

  /** Starts the builder over from a copy of the given field. */
  public void copy(Component component) {
    Field field = (Field) component;
    sourcePath = field.getBinding().getSourcePath();
    targetPath = field.getBinding().getTargetPath();
    domain = field.getDomain();
    parameters = new Parameters();
    parameters.putAll(field.getParameters());
    userObject = field.getUserObject();
  }

  public Field getComponent() {
    Field field = new Field(parameters, userObject, new Binding(sourcePath, targetPath), domain);
    sourcePath = null;
    targetPath = null;
    domain = null;
    parameters = new Parameters();
    userObject = null;
    return field;
  }
}
