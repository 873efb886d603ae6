/*
 * Numeric codes for the kinds of layers of a layered graph, with fromOrdinal mapping a code back
 * to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Enumeration defining the types of layers.
 */
public enum LayerType {
  NORMAL(0),
  SOURCE_GROUP_NODES(1),
  TARGET_GROUP_NODES(2);

  public int value() {
    return value;
  }

  /**
   * Searches the constants in turn by stored value; any other code throws
   * IllegalArgumentException.
   */
  public static final LayerType fromOrdinal(int value) {
    for (LayerType o : LayerType.values()) {
      if (value == o.value)
        return o;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private LayerType(int value) {
    this.value = value;
  }

  private final int value;
}
