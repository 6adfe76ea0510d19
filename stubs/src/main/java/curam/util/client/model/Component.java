// Stand-in for the host: a part of a page, with its parameters and a user object.
package curam.util.client.model;

import standin.Parameters;

public abstract class Component {

  private final Parameters parameters;

  private final Object userObject;

  Component(Parameters parameters, Object userObject) {
    this.parameters = parameters;
    this.userObject = userObject;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public Object getUserObject() {
    return userObject;
  }
}
