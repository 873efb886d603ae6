/*
 * Lists the modes for how node labels are honored, each carrying an integer code that value()
 * returns and fromOrdinal turns back into the constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 Modi for honoring node labels during layout.
 */
public enum NodeLabelMode {
  /**
   Node labels are never considered.
   */
  NEVER(0),
  /**
   Consider node labels only for self-loops.
   */
  CONSIDER_FOR_SELF_LOOPS(1),

  /**
   Consider node labels during drawing.
   */
  CONSIDER_FOR_DRAWING(2),

  /**
   In addition to {@link #CONSIDER_FOR_DRAWING}, consider node label space during routing.
   */
  CONSIDER_FOR_ROUTING(3);
  private final int code;

  /**
   * Scans values() for a matching code; any value outside 0 to 3 throws IllegalArgumentException.
   */
  public static final NodeLabelMode fromOrdinal(int value)
  {
    for (NodeLabelMode e : values()) {
        if (value == e.value()) {
            return e;
        }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private NodeLabelMode(int value)
  {
    code = value;
  }

  public int value()
  {
    return code;
  }
}
