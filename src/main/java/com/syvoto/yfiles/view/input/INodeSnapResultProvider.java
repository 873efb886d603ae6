package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;

/**
 * Collects the snap results for a node that is dragged.
 */
public interface INodeSnapResultProvider {
  /**
   * Adds the snap results for the given node at the suggested layout to the arguments.
   */
  void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, RectD suggestedLayout, INode node);
}
