package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Gives access to the layout information that the layered layout keeps for each node and edge.
 */
public interface ILayoutDataProvider {
  /**
   * Returns the data of the given node.
   */
  INodeData getNodeData(Node node);

  /**
   * Returns the data of the given edge.
   */
  IEdgeData getEdgeData(Edge edge);
}
