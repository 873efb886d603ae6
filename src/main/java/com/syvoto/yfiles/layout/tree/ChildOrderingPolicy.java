package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how the children of a node are ordered around it when no comparator
 * is given.
 */
public enum ChildOrderingPolicy
{
  /**
   * Orders the children so that the subtrees take little room.
   */
  COMPACT(0),

  /**
   * Orders the children alternately, so that large and small subtrees are spread evenly.
   */
  SYMMETRIC(1);

  public final int value;

  ChildOrderingPolicy(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static ChildOrderingPolicy fromOrdinal(final int ivalue) {
    for (final ChildOrderingPolicy x : ChildOrderingPolicy.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
