/*
 * The edge helper of the layerers under the name GivenLayersLayerer calls: b turns the edges that
 * point to an earlier layer around and returns them (see EdgeSequenceBuilder).
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;

/**
 * Turns the edges that point to an earlier layer around.
 */
final class wb {
  private wb() {
  }

  static EdgeList b(Graph graph, IDataProvider layer) {
    return EdgeSequenceBuilder.collectReversedEdges(graph, layer);
  }
}
