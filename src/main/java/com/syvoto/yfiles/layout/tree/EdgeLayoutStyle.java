package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines which algorithm should be used to route
 * the edges of a (sub)tree.
 */
public enum EdgeLayoutStyle
{
  /**
   * Directly connect children and parent.
   */
  PLAIN(0),

  /**
   * Connect the children and parent using orthogonal lines.
   */
  ORTHOGONAL(1);
  
  public final int value;

  EdgeLayoutStyle(final int ivalue) {
    value = ivalue;
  }

  /**
   * Returns the same number as the public value field.
   */
  public int value() {
    return value;
  }
  
  /**
   * Looks up by the stored value, not by declaration position; an unknown value throws
   * IllegalArgumentException rather than returning null.
   */
  public final static EdgeLayoutStyle fromOrdinal(final int ivalue) {
    for (final EdgeLayoutStyle x : EdgeLayoutStyle.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
