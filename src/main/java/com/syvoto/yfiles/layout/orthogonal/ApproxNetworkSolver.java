/*
 * Computes a min-cost flow of a given demand on a graph whose edges are grouped into FlowPath
 * objects, each of which gives all of its edges one shared capacity. augmentFlow routes the demand
 * along successive shortest paths, and shortestPaths runs Dijkstra on reduced costs with node
 * potentials. solveInternal repeats that computation, each time zeroing the capacities of edge
 * chains in groups of parallel paths whose end edges both carry flow, until no such path remains.
 * If a shortest-path search leaves the sink without a predecessor edge, solve hands the whole
 * problem to ExactPathFlowSolver.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Iterator;

class ApproxNetworkSolver implements PathFlowSolver {
  /**
   * Indexed by edge index; when an edge appears in several paths of pathList, the last path listed
   * wins.
   */
  protected FlowPath[] edgePaths;

  private Graph graph;
  /**
   * Each path edge's capacity is copied from its FlowPath, and edges outside every path keep 0, so
   * they can never carry forward flow. The zeroPath methods set entries to 0, and those zeros
   * persist across every later augmentFlow call.
   */
  private int[] capacities;
  /**
   * Despite its name, this holds each edge's cost, read from edgeValues at the start of every
   * augmentFlow call.
   */
  private int[] savedFlows;
  private int[] distances;
  /**
   * Node potentials that keep reduced costs usable by Dijkstra; they are reset at the start of
   * each augmentFlow call.
   */
  private int[] potentials;
  private int[] flows;

  private int edgeCount;
  private int nodeCount;

  private HeapNodeQueue queue;
  /**
   * Nodes popped during the current search; only these receive a potential update.
   */
  private ArrayList visitedNodes;

  /**
   * Per-edge successors read from sourcePaths and sinkPaths and walked as chains by the cost sums
   * and the zeroPath methods.
   */
  private Edge[] sourceEdges;
  private Edge[] sinkEdges;
  private int[] savedCapacities;

  /**
   * For each node index, the edge through which the last search reached it, or null if the search
   * never reached it.
   */
  public Object[] predecessors;

  /**
   * Units of flow that augmentFlow has to route from source to sink.
   */
  public int demand;
  public Node source;
  public Node sink;
  public IEdgeMap edgeValues;
  public HeapNode[] heapNodes;

  /**
   * Solves the flow problem; if the predecessor structure turns out inconsistent,
   * the problem is handed to the other solver.
   */
  public int solve(Graph _graph, Node _source, Node _sink, IEdgeMap _edgeValues, IEdgeMap oppositeValues,
                   int _demand, ArrayList edgePaths, ArrayList parPathsList,
                   IEdgeMap sinkPaths, IEdgeMap sourcePaths)
  {
    // Only PredecessorException triggers the fallback; InvalidGraphStructureException from a
    // negative capacity still reaches the caller.
    try {
      return solveInternal(_graph, _source, _sink, _edgeValues, oppositeValues, _demand, edgePaths, parPathsList,
                       sinkPaths, sourcePaths);
    } catch (PredecessorException re) {
      // Reached only when the sink became unreachable; the original arguments go unchanged to
      // ExactPathFlowSolver.solve, and this instance's arrays are left as they were.
      ExactPathFlowSolver fback = new ExactPathFlowSolver();
      return fback.solve(_graph, _source, _sink, _edgeValues, oppositeValues, _demand, edgePaths, parPathsList,
                         sinkPaths, sourcePaths);
    }

  }

  /**
   * Computes a min-cost flow and blocks parallel path pairs that both carry flow,
   * repeating until no such pair remains. The resulting flow is written to oppositeValues.
   */
  protected int solveInternal(Graph _graph, Node _source, Node _sink, IEdgeMap _edgeValues,
                              IEdgeMap oppositeValues, int _demand,
                              ArrayList pathList, ArrayList parPathsList, IEdgeMap sinkPaths, IEdgeMap sourcePaths) {
    int flow = 0;
    demand = _demand;
    source = _source;
    sink = _sink;
    edgeCount = _graph.edgeCount();
    nodeCount = _graph.nodeCount();
    graph = _graph;
    capacities = new int[edgeCount];
    savedFlows = new int[edgeCount];
    distances = new int[nodeCount];
    potentials = new int[nodeCount];
    flows = new int[edgeCount];
    predecessors = new Object[nodeCount];
    savedCapacities = new int[edgeCount];
    sourceEdges = new Edge[edgeCount];
    sinkEdges = new Edge[edgeCount];
    edgeValues = _edgeValues;
    edgePaths = new FlowPath[edgeCount];


    this.visitedNodes = new ArrayList(_graph.nodeCount());

    queue = new HeapNodeQueue(nodeCount);

    // Every edge of a path receives that path's capacity, which must not be negative.
    for (int i = 0; i < pathList.size(); i++) {
      FlowPath ePath = (FlowPath) pathList.get(i);
      for (IEdgeCursor ec = ePath.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        int edgeIndex = edge.index();
        edgePaths[edge.index()] = ePath;
        capacities[edgeIndex] = ePath.getCapacity();
        if (capacities[edgeIndex] < 0) {
          throw new InvalidGraphStructureException("found negative capacity");
        }
      }
    }

    for (IEdgeCursor ec = _graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      sourceEdges[edge.index()] = (Edge) sourcePaths.get(edge);
      sinkEdges[edge.index()] = (Edge) sinkPaths.get(edge);
    }

    // One heap entry per node index is created once and reused by every search.
    heapNodes = new HeapNode[nodeCount];
    for (INodeCursor nc = _graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      heapNodes[node.index()] = new HeapNode(node, node.index());
    }

    int length;
    // Each pass recomputes the flow from scratch; only the capacities zeroed in earlier passes
    // carry over.
    do {

      flow = augmentFlow();
      length = 0;

      for (Iterator it = parPathsList.iterator(); it.hasNext();) {
        ArrayList parPaths = (ArrayList) it.next();
        boolean changed = false;
        int sumSource = 0;
        int sumSink = 0;
        for (int i = 0; i < parPaths.size(); i++) {
          FlowPath ePath = (FlowPath) parPaths.get(i);
          // Only paths whose two end edges both carry exactly one unit are examined.
          if ((flows[ePath.ends[0].index()] != 1) || (flows[ePath.ends[1].index()] != 1)) {
            continue;
          }
          length++;
          // Sums carrier costs along the sinkPaths chain, starting at the successor of ends[0],
          // while edges carry one unit, then adds the first edge that does not. For example, a
          // chain a, b, c with flows 1, 1, 0 adds the costs of the carriers of a, b and c.
          Edge edge = sinkEdges[ePath.ends[0].index()];
          int flowSource = 0;
          while (flows[edge.index()] == 1) {
            flowSource += edgeValues.getInt(edgePaths[edge.index()].getCarrier(edge));
            edge = sinkEdges[edge.index()];
          }
          flowSource += edgeValues.getInt(edgePaths[edge.index()].getCarrier(edge));
          int flowSink = 0;
          edge = sinkEdges[ePath.ends[1].index()];
          while (flows[edge.index()] == 1) {
            flowSink += edgeValues.getInt(edgePaths[edge.index()].getCarrier(edge));
            edge = sinkEdges[edge.index()];
          }
          flowSink += edgeValues.getInt(edgePaths[edge.index()].getCarrier(edge));
          // For example, flowSink 450 and flowSource 120 exceed the limit; because 450 is not
          // below 120, zeroPathFromSink runs.
          if ((flowSink > 400) || (flowSource > 400)) {
            if (flowSink < flowSource) {
              zeroPathFromSource(ePath);
            } else {
              zeroPathFromSink(ePath);
            }
            changed = true;
          }
          sumSink += flowSink;
          sumSource += flowSource;
        }
        // When no path in the group passed the limit, every flowing path is blocked on the same
        // side, chosen by the group totals. For example, sumSink 250 and sumSource 250 lead to
        // zeroPathFromSink for each one.
        if (!changed) {
          for (int i = 0; i < parPaths.size(); i++) {
            FlowPath ePath = (FlowPath) parPaths.get(i);
            if ((flows[ePath.ends[0].index()] != 1) || (flows[ePath.ends[1].index()] != 1)) {
              continue;
            }
            if (sumSink < sumSource) {
              zeroPathFromSource(ePath);
            } else {
              zeroPathFromSink(ePath);
            }
          }
        }
      }
    } while (length > 0);

    // The flows of the final pass are written out, and the returned value is that pass's total
    // cost.
    for (IEdgeCursor ec = _graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      oppositeValues.setInt(e, flows[e.index()]);
    }

    return flow;
  }

  /**
   * Zeroes carrier capacities along the sinkPaths chain from ends[0] itself, and from the
   * successor of ends[1], while edges carry one unit.
   */
  protected void zeroPathToSink(FlowPath path) {
    Edge edge = path.ends[0];
    while (flows[edge.index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sinkEdges[edge.index()];
    }
    edge = sinkEdges[path.ends[1].index()];
    while (flows[edge.index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sinkEdges[edge.index()];
    }

  }

  /**
   * Blocks the ends[0] side: first the sinkPaths chain from ends[0], then the sourcePaths chain,
   * which is tested on the flow of each edge's carrier instead of the edge.
   */
  protected void zeroPathFromSource(FlowPath path) {
    Edge edge = path.ends[0];
    while (flows[edge.index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sinkEdges[edge.index()];
    }
    edge = sourceEdges[path.ends[0].index()];
    while (flows[edgePaths[edge.index()].getCarrier(edge).index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sourceEdges[edge.index()];
    }
  }

  /**
   * Mirrors zeroPathFromSource for the ends[1] side.
   */
  protected void zeroPathFromSink(FlowPath path) {
    Edge edge = path.ends[1];
    while (flows[edge.index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sinkEdges[edge.index()];
    }
    edge = sourceEdges[path.ends[1].index()];
    while (flows[edgePaths[edge.index()].getCarrier(edge).index()] == 1) {
      capacities[edgePaths[edge.index()].getCarrier(edge).index()] = 0;
      edge = sourceEdges[edge.index()];
    }
  }

  /**
   * Sends the demand from source to sink along successive shortest paths
   * and returns the total cost of the resulting flow.
   */
  protected int augmentFlow() {
    int flow = 0;
    int demandLeft = demand;
    Edge e;
    Node node;
    int pathFlow;

    // savedCapacities serves as the residual capacity for this call, so the persistent capacities
    // stay untouched.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      e = ec.edge();
      savedFlows[e.index()] = edgeValues.getInt(e);
      savedCapacities[e.index()] = capacities[e.index()];
      flows[e.index()] = 0;
    }

    for (int i = 0; i < nodeCount; i++) {
      potentials[i] = 0;
    }
    // Each round sends at least one unit, because every forward step had residual capacity of at
    // least 1 and every backward step had flow of at least 1, so the loop ends.
    while (demandLeft >= 1){

      shortestPaths(source, sink, savedFlows, savedCapacities, flows, predecessors);
      int augment = demandLeft;

      node = sink;

      // First walk: a forward step (node is the target) is limited by residual capacity, and a
      // backward step by the flow it can cancel. A null predecessor means the sink was not
      // reached, and it aborts with PredecessorException.
      while (node != source) {
        Object predobj = predecessors[node.index()];
        if (predobj instanceof Edge) {
          e = (Edge) predobj;

          int eIndex = e.index();
          if (node == e.target()) {
            pathFlow = savedCapacities[eIndex];
            node = e.source();
          } else {
            pathFlow = flows[eIndex];
            node = e.target();
          }
          if (pathFlow < augment) {
            augment = pathFlow;
          }
        } else {
          throw new PredecessorException();
        }
      }

      // Second walk: the same path is retraced, adding flow on forward edges and cancelling flow
      // on backward edges.
      node = sink;
      while (node != source) {
        int sourceIndex = node.index();
        e = (Edge) predecessors[sourceIndex];
        int eIndex = e.index();

        if (node == e.target()) {
          flows[eIndex] += augment;
          savedCapacities[eIndex] -= augment;
          node = e.source();
        } else {
          flows[eIndex] -= augment;
          savedCapacities[eIndex] += augment;
          node = e.target();
        }
      }

      demandLeft -= augment;
    }

    // Total cost is the sum of flow times cost; for example, 2 units on an edge of cost 3 add 6.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      int edgeIndex = ec.edge().index();
      flow += (flows[edgeIndex] * savedFlows[edgeIndex]);
    }

    return flow;
  }


  /**
   * Dijkstra search with reduced costs on the residual graph; afterwards the
   * potentials of the visited nodes are updated.
   */
  private final void shortestPaths(Node source, Node sink, int[] savedFlows, int[] savedCapacities, int[] flows,
                                   Object[] predecessors) {
    //	Initialize data structures
    queue.reset();
    // Every node restarts at Integer.MAX_VALUE, which the relax steps below read as not yet
    // queued.
    for (int i = 0; i < nodeCount; ++i) {
      distances[i] = Integer.MAX_VALUE;
      predecessors[i] = null;
    }
    visitedNodes.clear();

    distances[source.index()] = 0;
    queue.add(0, heapNodes[source.index()]);
    int sinkDistance;

    while (!queue.isQueueEmpty()) {
      HeapNode curNode = queue.peekMin();
      queue.remove(curNode);
      Node node = curNode.node;
      int nodeIndex = curNode.nodeIndex;
      Edge edge;
      visitedNodes.add(node);

      // Once the sink is popped its distance is final; nodes still queued are left out of
      // visitedNodes.
      if (sink == node) {
        break;
      }
      int distance = distances[nodeIndex];
      int potential = potentials[nodeIndex];
      for (edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        if (savedCapacities[edge.index()] >= 1) {
          int otherNodeIndex = edge.target().index();
          // Reduced cost is cost plus the potential of this node minus the potential of the
          // target.
          int newDistance = distance - potentials[otherNodeIndex] + potential + savedFlows[edge.index()];
          if (newDistance < distances[otherNodeIndex]) {
            if (distances[otherNodeIndex] == Integer.MAX_VALUE) {
              queue.add(newDistance, heapNodes[otherNodeIndex]);
            } else {
              queue.lowerKey(heapNodes[otherNodeIndex], newDistance);
            }
            distances[otherNodeIndex] = newDistance;
            predecessors[otherNodeIndex] = edge;
          }
        }
      }
      // In-edges that carry flow act as reverse residual edges, and their cost counts negatively.
      for (edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
        if (flows[edge.index()] >= 1) {
          int otherNodeIndex = edge.source().index();
          int newDistance = distance - potentials[otherNodeIndex] + potential - savedFlows[edge.index()];
          if (newDistance < distances[otherNodeIndex]) {
            if (distances[otherNodeIndex] == Integer.MAX_VALUE) {
              queue.add(newDistance, heapNodes[otherNodeIndex]);
            } else {
              queue.lowerKey(heapNodes[otherNodeIndex], newDistance);
            }
            distances[otherNodeIndex] = newDistance;
            predecessors[otherNodeIndex] = edge;
          }
        }
      }
    }

    sinkDistance = distances[sink.index()];

    // Visited nodes were popped no later than the sink, so with non-negative reduced costs their
    // distances are also 0 and the update would change nothing.
    if (sinkDistance == 0) {
      return;
    }


    // Adding distance minus sinkDistance leaves the sink unchanged and leaves unvisited nodes
    // unchanged, as if their distance were sinkDistance. For example, a visited node at distance 3
    // with sinkDistance 5 loses 2.
    for (int i = 0; i < visitedNodes.size(); ++i) {
      int nodeIndex = ((Node) visitedNodes.get(i)).index();
      potentials[nodeIndex] += (distances[nodeIndex] - sinkDistance);

    }


  }


  /**
   * Thrown by augmentFlow when a node on the walk back from the sink has no predecessor edge, and
   * caught in solve.
   */
  public static class PredecessorException extends RuntimeException {
    public PredecessorException() {
      super("Unknown predecessor type !");
    }
  }

}
