package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;

/**
 * Solves the min cost flow networks of the bend assignment.
 */
class NodeLabelSolver extends MinCostFlow {

  /**
   * Computes a flow of least cost within the lower and upper capacities (no lower capacity if
   * <code>lowerCapacities</code> is <code>null</code>) that meets the supplies of the nodes, and
   * stores it in <code>flow</code>; the node potentials go to <code>potentials</code> if it is
   * given.
   * @return the cost of the flow
   */
  public int solve(Graph graph, IDataProvider lowerCapacities, IDataProvider upperCapacities,
      IDataProvider costs, IDataProvider supplies, IEdgeMap flow, INodeMap potentials) {
    return computeMinCostFlow(graph, lowerCapacities, upperCapacities, costs, supplies, flow, potentials);
  }
}
