// Stand-in for the host: a domain's default, the value of a field left empty.
package standin;

import curam.util.common.domain.DomainException;

public abstract class DomainDefault extends PlugIn {

  public abstract Object getAssumedDefault() throws DomainException;
}
