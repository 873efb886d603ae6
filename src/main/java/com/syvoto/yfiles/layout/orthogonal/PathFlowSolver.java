package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;

/**
 * A solver of the path flow networks of the orthogonal layout.
 */
interface PathFlowSolver {

  /**
   * Sends <code>demand</code> units from <code>source</code> to <code>sink</code> at least cost.
   * The capacities come from the paths in <code>edgePaths</code> (each edge takes the capacity of
   * its path), the costs per unit from <code>edgeValues</code>; the flow is written to
   * <code>flows</code>. <code>parPathsList</code> holds groups of parallel paths, and
   * <code>sinkPaths</code> and <code>sourcePaths</code> map each edge to the next edge towards
   * the sink and towards the source; a solver may use them to keep parallel paths from both
   * carrying flow.
   * @return the cost of the flow
   */
  public int solve(Graph graph, Node source, Node sink, IEdgeMap edgeValues, IEdgeMap flows, int demand,
                   ArrayList edgePaths, ArrayList parPathsList, IEdgeMap sinkPaths, IEdgeMap sourcePaths);
}
