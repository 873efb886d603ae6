package com.syvoto.yfiles.layout.organic;

/**
 * The layout engine as seen by the location transfer: it knows the layout node of each graph node.
 */
interface OrganicLayoutEngine {
  /**
   * Returns the layout node of the given graph node, or <code>null</code> if the engine has none.
   */
  LayoutNode getLayoutNode(Object node);
}
