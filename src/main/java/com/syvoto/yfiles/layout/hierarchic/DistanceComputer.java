/*
 * Computes the base gap between each node and its right neighbour in its layer: the node distance
 * between two real nodes, the edge distance as soon as one of them is a dummy node, which the
 * dummy map marks with a non-null value. The last node of a layer gets no gap.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Computes the minimum gaps between neighbouring nodes of the layers.
 */
class DistanceComputer {
  private double minimalNodeDistance;
  private double minimalEdgeDistance;

  DistanceComputer() {
  }

  void setMinimalNodeDistance(double minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  void setMinimalEdgeDistance(double minimalEdgeDistance) {
    this.minimalEdgeDistance = minimalEdgeDistance;
  }

  /**
   * Writes the gap to the right neighbour of each node of the layers into distances.
   */
  void computeDistances(LayoutGraph graph, NodeList[] layers, INodeMap dummyMap, INodeMap distances) {
    for (int i = 0; i < layers.length; i++) {
      INodeCursor nc = layers[i].nodes();
      if (!nc.ok()) {
        continue;
      }
      Node v = nc.node();
      for (nc.next(); nc.ok(); nc.next()) {
        Node w = nc.node();
        boolean dummy = dummyMap != null && (dummyMap.get(v) != null || dummyMap.get(w) != null);
        distances.setDouble(v, dummy ? minimalEdgeDistance : minimalNodeDistance);
        v = w;
      }
    }
  }
}
