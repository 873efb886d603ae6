package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines where a {@link DefaultNodePlacer} puts a node relative to its
 * children; each value hands on to an {@link AbstractRotatableNodePlacer.RootAlignment}.
 */
public enum RootAlignment
{
  /**
   * Centered above the first and the last child.
   */
  CENTER(AbstractRotatableNodePlacer.RootAlignment.CENTER),

  /**
   * Above the median child.
   */
  MEDIAN(AbstractRotatableNodePlacer.RootAlignment.MEDIAN),

  /**
   * Before the first child, at the start of the bus to the children.
   */
  LEADING_ON_BUS(AbstractRotatableNodePlacer.RootAlignment.LEADING_ON_BUS);

  private final AbstractRotatableNodePlacer.RootAlignment alignment;

  RootAlignment(AbstractRotatableNodePlacer.RootAlignment alignment) {
    this.alignment = alignment;
  }

  /**
   * Returns the alignment that places the node.
   */
  AbstractRotatableNodePlacer.RootAlignment getAlignment() {
    return alignment;
  }
}
