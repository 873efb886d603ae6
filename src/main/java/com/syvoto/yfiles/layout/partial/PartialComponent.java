/*
 * A component of the partial layout: the nodes placed together and the edges that connect them.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.NodeList;

class PartialComponent {

  private final NodeList nodes;

  private final EdgeList edges;

  PartialComponent(NodeList nodes, EdgeList edges) {
    this.nodes = nodes;
    this.edges = edges;
  }

  NodeList getNodes() {
    return nodes;
  }

  EdgeList getEdges() {
    return edges;
  }
}
