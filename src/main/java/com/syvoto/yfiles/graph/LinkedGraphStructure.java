package com.syvoto.yfiles.graph;

/**
 * The structure of the items of a graph that stores them itself, such as {@link DefaultGraph}.
 */
final class LinkedGraphStructure
{
  private LinkedGraphStructure() {
  }

  /**
   * A node that its graph stores: its layout can be set directly, which the graph records.
   */
  interface LinkedNode extends INode
  {
    /**
     * Sets the layout of the node to the given bounds.
     */
    void setLayout(double x, double y, double width, double height);
  }
}
