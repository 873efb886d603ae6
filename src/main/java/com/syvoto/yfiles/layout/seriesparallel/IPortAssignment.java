package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the ports of the edges at a node. The series-parallel layout calls it once the node is
 * placed and its outgoing edges are sorted from left to right.
 */
public interface IPortAssignment {
  void assignPorts(LayoutGraph graph, Node node);
}
