package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how a {@link DefaultPortAssignment} spreads the ports over a side of a
 * node.
 */
public enum PortAssignmentMode
{
  /**
   * All ports of a side lie at one point of it.
   */
  NONE(0);

  public final int value;

  PortAssignmentMode(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static PortAssignmentMode fromOrdinal(final int ivalue) {
    for (final PortAssignmentMode x : PortAssignmentMode.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
