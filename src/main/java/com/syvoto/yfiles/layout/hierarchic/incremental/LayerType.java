/*
 * Numeric codes for the kinds of layers in the incremental hierarchy, with fromOrdinal mapping a
 * code back to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Enumeration defining the types of layers used by the incremental graph hierarchy.
 */
public enum LayerType
{
   NORMAL(0),
   SOURCE_GROUP_NODES(1),
   TARGET_GROUP_NODES(2),
   LABEL(3);


  public byte value() {
    return (byte) value;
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

  public final int value;
};
