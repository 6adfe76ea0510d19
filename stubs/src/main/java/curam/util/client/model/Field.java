// Stand-in for the host: a field of a domain, bound to a source and a target path.
package curam.util.client.model;

import standin.Binding;
import standin.Domain;
import standin.Parameters;

public class Field extends Component {

  private final Binding binding;

  private final Domain domain;

  Field(Parameters parameters, Object userObject, Binding binding, Domain domain) {
    super(parameters, userObject);
    this.binding = binding;
    this.domain = domain;
  }

  public Binding getBinding() {
    return binding;
  }

  public Domain getDomain() {
    return domain;
  }
}
