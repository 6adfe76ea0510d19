/*
 * Supplies the sentinel integer as default; the optional integer converter shows it as empty.
 */
package cpm;

import curam.util.client.domain.defaults.SvrInt32Default;
import curam.util.common.domain.DomainException;

public class OptionalIntegerDefault extends SvrInt32Default {

  public Object getAssumedDefault() throws DomainException {
    return new Integer(CPMClientConst.kIntegerSentinelValue);
  }
}
