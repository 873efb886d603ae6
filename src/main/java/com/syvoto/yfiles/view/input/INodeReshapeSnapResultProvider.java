package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Adds the snap results of a node while it is reshaped.
 */
public interface INodeReshapeSnapResultProvider {
  /**
   * Adds the snap results for the node being reshaped to the arguments.
   * @param context the snap context that collects the results
   * @param args the arguments that take the results
   * @param node the node being reshaped
   * @param reshapeContext how the node's layout is being reshaped
   */
  void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, INode node, ReshapeRectangleContext reshapeContext);
}
