/*
 * Numeric codes for the kinds of edge data in the incremental hierarchy, with fromOrdinal mapping
 * a code back to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Enumeration defining the edge types used by the incremental graph hierarchy.
 */
public enum EdgeDataType
{
   NORMAL(0),
   DIRECT_SAME_LAYER_EDGE(1),
   BORDER_EDGE(2),
   GROUP_NODE_INTERCONNECTOR(3);


  public int value() {
    return value;
  }

  /**
   * Searches the constants in turn by stored value; any other code throws
   * IllegalArgumentException.
   */
  public static final EdgeDataType fromOrdinal(int value) {
    for (EdgeDataType o : EdgeDataType.values()) {
      if (value == o.value)
        return o;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private EdgeDataType(int value) {
    this.value = value;
  }

  public final int value;
};
