package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns each node of a graph to a layer, given by an integer id.
 */
public interface ILayerer {
  /**
   * Writes the layer id, from 0 up, of every node into the given map. Edges that would point from
   * a higher to a lower layer are reversed in the graph and added to reversedEdges, so that after
   * the call every edge of the graph points to a higher layer or stays within one layer.
   * @return the number of layers
   */
  int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges);
}
