package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Used by {@link GraphSnapContext} to provide node snapping support while reshaping a node.
 */
public interface INodeReshapeSnapResultProvider {
  /**
   * Attempts to adjust the layout of the node rectangle such that it is aligned with
   * other structures in the layout.
   * @param context The current graph snap context.
   * @param collectSnapResultsEventArgs The event args where the snapping results are added.
   * @param node The node being reshaped.
   * @param reshapeRect The current reshape rectangle.
   */
  public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs collectSnapResultsEventArgs, INode node, ReshapeRectangleContext reshapeRect);
}
