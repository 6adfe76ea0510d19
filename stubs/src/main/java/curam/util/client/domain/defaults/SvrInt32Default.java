// Stand-in for the host: the default of SVR_INT32, zero.
package curam.util.client.domain.defaults;

import curam.util.common.domain.DomainException;
import standin.DomainDefault;

public class SvrInt32Default extends DomainDefault {

  public Object getAssumedDefault() throws DomainException {
    return Integer.valueOf(0);
  }
}
