/*
 * Solves network-flow problems on a Graph through static calls only. The three minCostFlow
 * variants pass their arguments to a fresh PriorityHeap, through either solve or solveSourceSink,
 * and return its status code unchanged. calcMaxFlow hands its work to a fresh MaxFlowSolver.
 * calcMaxFlowMinCut first fills the flow map with a maximum flow and then walks the residual
 * network from the source to mark the source side of a minimum cut. No state is kept between
 * calls, and results are written only into the caller's maps.
 */
package com.syvoto.yfiles.algorithms;

/**
 * This class provides methods for solving the minimum cost flow problem and
 * for computing a maximum flow between two nodes.
 * The <i>minimum cost flow problem</i> computes an arc flow that
 * minimizes the total costs <tex>\sum_{u,v}{x_{uv}c_{uv}}</tex> but satisfies the 
 * following conditions:<p> 
 * <ol>
 * <li>all <i>supply/demand constraints</i>, i.e., the total flow
 * out of a node is equal to its supply and the total flow into a node is equal to its demand</li>
 * <li>arc flow values are between a given minimum and maximum arc capacity</li>
 * </ol>
 * <p>
 * The <i>maximum flow problem</i> computes a maximum flow between a
 * given source and a given sink node.  
 * The flow must be limited by the arc capacities.
 * </p>
*/
final public class NetworkFlows
{
  /**
   * Private and empty so the class cannot be instantiated, which leaves every entry point static.
   */
  private NetworkFlows()
  {
  }

  /**
   * Computes an optimal solution for this minimum cost flow problem.
   * @param g The networks
   * @param lower_bound maps an arc to a lower bound for the flow
   * @param upper_bound maps an arc to a upper bound for the flow
   * @param cost maps an arc to a cost per unit flow
   * @param supply maps a node to a supply for this node, i.e., the total flow out of
   * this node is supply(u) plus the total flow into a node
   * @param flow the maps a calculated minimum cost flow into this map
   * @param node_flow provides the total flow either into or out of this node.
   * @return status code
   * @see com.syvoto.yfiles.algorithms.NetworkFlows
   */
  public static final int minCostFlow(Graph g, IDataProvider lower_bound, IDataProvider upper_bound,
                                IDataProvider cost, IDataProvider supply,
                                IEdgeMap flow, INodeMap node_flow)
  {
    PriorityHeap v = new PriorityHeap();
    return v.solve(g, lower_bound, upper_bound, cost, supply, flow, node_flow);
  }

  /**
   * Computes an optimal solution for this minimum cost flow problem with
   * zero lower bounds.
   * @param g The networks
   * @param u_bounds maps an arc to an upper bound for the flow
   * @param cost maps an arc to a cost per unit flow
   * @param supply maps a node to a supply for this node, i.e., the total flow out of
   * this node is supply(u) plus the total flow into a node
   * @param flow the maps a calculated minimum cost flow into this map
   * @param node_flow provides the total flow either into or out of this node.
   * @return status code
   * @see com.syvoto.yfiles.algorithms.NetworkFlows
   */
  public static final int minCostFlow(Graph g, IDataProvider u_bounds,
                                IDataProvider cost, IDataProvider supply,
                                IEdgeMap flow, INodeMap node_flow)
  {
    // an empty edge map serves as zero lower bounds
    IEdgeMap lower_bound = g.createEdgeMap();
    int r = minCostFlow(g, lower_bound, u_bounds, cost, supply, flow, node_flow);
    // The result is held in r so the temporary lower-bound map can be disposed before returning;
    // the caller never sees this map.
    g.disposeEdgeMap(lower_bound);
    return r;
  }


  /**
   * Computes an optimal solution for a minimum cost flow problem
   * between two given nodes with supply/demand depending on the source and the sink.
   * @param g the graph in which the flow is to be computed.
   * @param source the source node
   * @param sink the sink node
   * @param cost provides the costs per unit flow 
   * @param upper_bound maps an arc to its capacity.
   * @param flow a map to store the computed solution
   * @param node_flow provides the total flow either into or out of this node.
   * @return status code
   * @see com.syvoto.yfiles.algorithms.NetworkFlows
   */
  public static final int minCostFlow ( Graph g, Node source, Node sink,               
                                  IDataProvider cost, IDataProvider upper_bound, 
                                  IEdgeMap flow, INodeMap node_flow)
  {
    // No supply map is taken here; the source and sink nodes are passed to solveSourceSink
    // instead.
    PriorityHeap v = new PriorityHeap();
    return v.solveSourceSink ( g, source, sink, cost, upper_bound, flow, node_flow );
  }

  /**
   * Computes the maximum flow between two given nodes.
   * @param g the graph in which the flow is to be computed.
   * @param source the source node
   * @param sink  the sink node
   * @param capacities provides the effective capacity for each edge
   * @param flow a map to write the result of the computation in
   * @return the maximal flow value.
   * @see com.syvoto.yfiles.algorithms.NetworkFlows
   */
  public static final int calcMaxFlow ( Graph g, Node source, Node sink, IDataProvider capacities, IEdgeMap flow )
  {
    MaxFlowSolver solv = new MaxFlowSolver();
    return solv.calcMaxFlow(g, source, sink, capacities, flow);
  }

  /**
   * Computes the maximum flow between two given nodes and the source nodes in the corresponding Min-Cut.
   * @param g the graph in which the flow is to be computed.
   * @param source the source node
   * @param sink the sink node
   * @param capacities provides the effective capacity for each edge
   * @param flow a map to write the result of the computation in
   * @param source_set a map to write whether a node belongs to the source set of the Min-Cut
   * @return the maximal flow value.
   * @see com.syvoto.yfiles.algorithms.NetworkFlows
   */
  public static final int calcMaxFlowMinCut ( Graph g, Node source, Node sink, IDataProvider capacities, 
                                        IEdgeMap flow, INodeMap source_set )
  {
    // The flow map must hold the finished maximum flow before markReachable runs, because
    // reachability is decided from each edge's remaining capacity under that flow.
    int flowvalue = calcMaxFlow (g,source,sink,capacities,flow);
    // Nodes reachable from the source in the residual network form the source side of a minimum
    // cut; this call writes only true, and only for those nodes.
    markReachable(source,capacities,flow,source_set);
    return flowvalue;
  }

  /**
   * Recursively marks all nodes reachable from the given node in the residual network.
   */
  private static void markReachable ( Node node, IDataProvider capacities, IDataProvider flow, INodeMap source_set ) 
  {
    // Marking before scanning the edges stops the recursion from re-entering this node through a
    // cycle. The map doubles as the visited set, so it should read false for every node at the
    // first call.
    source_set.setBool(node,true);

    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge() )
    {
      boolean b = source_set.getBool(e.target());
      // A forward edge is usable while it has spare capacity: capacity 5 with flow 3 leaves 2 and
      // is followed, while capacity 5 with flow 5 leaves 0 and is not.
      if (!b && capacities.getInt(e) - flow.getInt(e) > 0)
        markReachable(e.target(),capacities,flow,source_set);
    }

    for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge() )
    {      
      boolean b = source_set.getBool(e.source());
      // An incoming edge is walked backwards when it carries positive flow, since that flow could
      // be cancelled to send more out of the source.
      if (!b  && flow.getInt(e) > 0 )
        markReachable(e.source(),capacities,flow,source_set);
    }   
  }

}
