package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines which node becomes the root of the tree.
 */
public enum RootNodePolicy
{
  /**
   * The node without incoming edges.
   */
  DIRECTED_ROOT(0),

  /**
   * A center node of the tree, that is a node whose greatest distance to the others is smallest.
   */
  CENTER_ROOT(1),

  /**
   * The node that has the most paths through it, weighted by the sizes of the subtrees.
   */
  WEIGHTED_CENTER_ROOT(2);

  public final int value;

  RootNodePolicy(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static RootNodePolicy fromOrdinal(final int ivalue) {
    for (final RootNodePolicy x : RootNodePolicy.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
