/*
 * Read access that force calculators use to reach per-node and per-edge data and global simulation
 * values; SpringDampingCalculator, for instance, reads getOrigin, getTotalWeight and getMass from
 * it.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Provider for data objects used in this layout algorithm.
 */
interface LayoutDataProvider {
  LayoutNode getNodeData(Node nd);

  EdgeData getEdgeData(Edge e);

  int getNodeCount();

  double getDamping();

  double getTemperature();

  double getEdgeLengthFactor();

  double getTotalWeight();

  double getMass();

  double getMinNodeDistance();

  double getMaxNodeDistance();

  double getEdgeWeight();

  ForceResult getOrigin();

  int getEdgeCount();

  LayoutGraph getLayoutGraph();
}
