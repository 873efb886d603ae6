package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;

/**
 * The exact solver of the path flow networks: a min cost flow of the demand with the capacities
 * of the paths. It leaves the groups of parallel paths aside.
 */
class ExactPathFlowSolver implements PathFlowSolver {

  @Override
  public int solve(Graph graph, Node source, Node sink, IEdgeMap edgeValues, IEdgeMap flows, int demand,
                   ArrayList edgePaths, ArrayList parPathsList, IEdgeMap sinkPaths, IEdgeMap sourcePaths) {
    IEdgeMap capacities = graph.createEdgeMap();
    INodeMap supplies = graph.createNodeMap();
    try {
      // an edge on several paths takes the capacity of the last one, edges on none carry nothing
      for (int i = 0; i < edgePaths.size(); i++) {
        FlowPath path = (FlowPath) edgePaths.get(i);
        for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
          capacities.setInt(ec.edge(), path.getCapacity());
        }
      }
      supplies.setInt(source, demand);
      supplies.setInt(sink, -demand);
      NetworkFlows.minCostFlow(graph, capacities, edgeValues, supplies, flows, null);
      int cost = 0;
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        cost += flows.getInt(e) * edgeValues.getInt(e);
      }
      return cost;
    } finally {
      graph.disposeEdgeMap(capacities);
      graph.disposeNodeMap(supplies);
    }
  }
}
