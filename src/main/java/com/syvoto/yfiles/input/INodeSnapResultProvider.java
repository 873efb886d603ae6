package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;

/**
 * Used by {@link GraphSnapContext} in order to provide node snapping support while
 * moving one node.
 */
public interface INodeSnapResultProvider {
  /**
   * Attempts to adjust the layout of the node rectangle such that it is aligned with
   * other structures in the layout.
   * @param context The current graph snap context.
   * @param collectSnapResultsEventArgs The event args where the snapping results are added.
   * @param newLayout The current rectangle being placed.
   * @param node The candidate node.
   */
  public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs collectSnapResultsEventArgs, RectD newLayout, INode node);
}
