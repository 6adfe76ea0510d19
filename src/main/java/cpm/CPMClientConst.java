package cpm;

/**
 * This class holds all the constants required for CPM client
 */
public abstract class CPMClientConst {
  
  /**
   * Dash('-')
   */

  public static final String gkDash = "-";
  
  /**
   * Marks an optional integer with no value; it is shown as empty and rejected as typed input.
   */
  public static final int kIntegerSentinelValue = 
    -2147483647;
}
