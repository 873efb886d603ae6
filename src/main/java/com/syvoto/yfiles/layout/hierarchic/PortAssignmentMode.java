package com.syvoto.yfiles.layout.hierarchic;

/**
 * How the ports of a node are distributed along its sides.
 */
public enum PortAssignmentMode {
  /**
   * The ports are distributed evenly, without regard to a grid.
   */
  DEFAULT(0);

  private final int value;

  private PortAssignmentMode(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final PortAssignmentMode fromOrdinal(int value) {
    for (PortAssignmentMode e : PortAssignmentMode.values()) {
      if (value == e.value)
        return e;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
