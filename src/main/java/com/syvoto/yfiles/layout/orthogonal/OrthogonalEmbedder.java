/*
 * Turns a planarized graph with per-edge directions into an orthogonal routing and restores the
 * graph afterwards. The collaborator maps (cost, route, flow, mark, node, order) and the two
 * information objects are set first, since embed() hands them to its helpers. embed() returns
 * early for an edgeless graph or a tree. Otherwise it groups parallel edges and solves a network
 * flow, then routes the directed flow edges one at a time with an EdgeRouter and fixes node in/out
 * edges. It then recovers removed edges, lets a RouteFinalizer handle the undecided edges, and
 * finally removes the flow path edges again. embed() fills the timing and count getters, and
 * dispose() undoes what embed() left in the graph.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Timer;
import com.syvoto.yfiles.algorithms.Trees;

import java.util.Comparator;

/**
 * Computes routing-information for already planarized graphs. If these graphs carry orientation information
 * (incoming and outgoing edges are known, possibly undecided) the embedding is restricted in this direction.
 * <br>
 * Edge directions are encoded as 0 (undecided), 1 (outgoing) and 2 (incoming).
 */
class OrthogonalEmbedder implements Embedder {

  /**
   * Must be set before embed(), which throws a RuntimeException when it is null.
   */
  private PlanarInformation planarInfo;
  /**
   * embed() calls attach on this without a null check, so it must also be set before embed().
   */
  private UpwardInformation upwardInfo;
  /**
   * Handed to both the EdgeRestorer and the SubdivisionTracker.
   */
  private IEdgeMap routeMap;
  /**
   * Shared by the ParallelEdgeGrouper, FlowSolver, EdgeRouter and SubdivisionTracker; the
   * RouteFinalizer gets its own BoolCostMap instead.
   */
  private IEdgeMap costMap;
  /**
   * Only passed to the EdgeRouter.
   */
  private IEdgeMap flowMap;
  /**
   * Only passed to the SubdivisionTracker.
   */
  private IEdgeMap markMap;
  /**
   * Only passed to the EdgeRestorer.
   */
  private INodeMap nodeMap;
  /**
   * Only passed to the SubdivisionTracker.
   */
  private IEdgeMap orderMap;

  /**
   * Holds the result of EdgeRestorer.restore during embed(); dispose() removes these edges and
   * does nothing with them while this is still null.
   */
  private EdgeList addedEdges;

  /**
   * Forwarded to FlowSolverImpl.setStrict in embed().
   */
  private boolean strict;
  /**
   * Reordering runs only when this is true and the abort check after routing returns false.
   */
  private boolean reorderEdges;
  /**
   * Passed as the first argument of RouteFinalizer.finish.
   */
  private int limit;
  /**
   * Forwarded to FlowSolverImpl.setThreshold in embed().
   */
  private int threshold;

  /**
   * Reset before each measured stage, so each time field holds only the span since the last reset.
   */
  private Timer timer;
  private int preprocessTime;
  private int routeTime;
  private int postTime;
  /**
   * Size of the dependent list taken before the routing loop empties it.
   */
  private int pendingCount;
  /**
   * Size of the independent list handed to the RouteFinalizer.
   */
  private int edgesRouted;

  /**
   * Turns a boolean edge mark into an integer cost: marked edges cost 1 and unmarked ones cost 10.
   */
  static class BoolCostMap extends EdgeMapAdapter {
    private IEdgeMap map;
    public BoolCostMap(IEdgeMap map) {
      this.map = map;
    }
    @Override
    public int getInt(Object key) {
      // In embed() the wrapped map marks flow path edges and their reverses. A path edge therefore
      // reads 1 and any other edge reads 10, which makes path edges ten times cheaper for the
      // finalizer.
      if(map.getBool(key))
        return 1;
      else
        return 10;
    }
  }

  /**
   * Creates an embedder with default options.
   */
  public OrthogonalEmbedder() {
    // Defaults: threshold 50, non-strict, no reordering, limit -1, with all maps unset.
    this.threshold = 50;
    this.strict = false;
    this.reorderEdges = false;
    this.limit = -1;

    this.upwardInfo = null;
    this.routeMap = null;
    this.costMap = null;
    this.flowMap = null;
    this.markMap = null;
    this.nodeMap = null;
    this.orderMap = null;

    this.preprocessTime = 0;
    this.routeTime = 0;
    this.postTime = 0;

    this.timer = new Timer();
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#setPlanarInformation(com.syvoto.yfiles.layout.orthogonal.PlanarInformation)
   */
  @Override
  public void setPlanarInformation(PlanarInformation planarInformation) {
    planarInfo = planarInformation;
  }

  /**
   * Sets whether the edges at the nodes are reordered after the routing. By default they are not.
   * @param reorder boolean
   */
  public void setReorderEdges(boolean reorder) {
    reorderEdges = reorder;
  }

  /**
   * By default the limit is set to -1.
   * @return int the limit used when reordering the edges at the nodes.
   */
  public int getLimit() {
    return limit;
  }

  /**
   * Sets the limit used when reordering the edges at the nodes.
   * @param limit the limit
   */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  /**
   * Whether the flow solver runs in strict mode.
   * @return boolean
   */
  public boolean isStrict() {
    return strict;
  }

  /**
   * Sets whether the flow solver runs in strict mode.
   * @param strict boolean
   */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /**
   * Gets the threshold handed to the flow solver.
   * By default this value is set to 50.
   * @return int
   */
  public int getThreshold() {
    return threshold;
  }

  /**
   * Sets the threshold handed to the flow solver.
   * @param threshold the threshold
   */
  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#setUpwardInformation(com.syvoto.yfiles.layout.orthogonal.UpwardInformation)
   */
  @Override
  public void setUpwardInformation(UpwardInformation upwardsInformation) {
    upwardInfo = upwardsInformation;
  }

  /**
   * Sets the cost map used by the flow solver, the edge router and the subdivision tracking.
   *
   * @param costMap
   */
  public void setCostMap(IEdgeMap costMap) {
    this.costMap = costMap;
  }

  /**
   * Sets the node map used when restoring edges.
   *
   * @param nodeMap
   */
  public void setNodeMap(INodeMap nodeMap) {
    this.nodeMap = nodeMap;
  }

  /**
   * Sets the route map used when restoring edges and tracking subdivisions.
   *
   * @param routeMap
   */
  public void setRouteMap(IEdgeMap routeMap) {
    this.routeMap = routeMap;
  }

  /**
   * Sets the mark map used when tracking subdivisions.
   *
   * @param markMap
   */
  public void setMarkMap(IEdgeMap markMap) {
    this.markMap = markMap;
  }

  /**
   * Sets the IEdgeMap where the Flows are put in.
   *
   * @param flowMap
   */
  public void setFlowMap(IEdgeMap flowMap) {
    this.flowMap = flowMap;
  }

  /**
   * Sets the order map used when tracking subdivisions.
   * @param orderMap
   */
  public void setOrderMap(IEdgeMap orderMap) {
    this.orderMap = orderMap;
  }

  /**
   * The result of this method is only meaningful after the embed() method has been executed.
   * @return the runtime of this embedder for the preprocessing stage.
   */
  public int getPreprocessTime() {
    return preprocessTime;
  }

  /**
   * The result of this method is only meaningful after the embed() method has been executed.
   * @return the runtime of this embedder for the routing stage.
   */
  public int getRouteTime() {
    return routeTime;
  }

  /**
   * The result of this method is only meaningful after the embed() method has been executed.
   * @return the runtime of this embedder for the postprocessing stage.
   */
  public int getPostTime() {
    return postTime;
  }

  /**
   * The result of this method is only meaningful after the embed() method has been executed.
   * @return the number of dependent edges that were handed to the edge router.
   */
  public int getPendingCount() {
    return pendingCount;
  }

  /**
   * The result of this method is only meaningful after the embed() method has been executed.
   * @return the number of independent edges that were handed to the route finalizer.
   */
  public int getEdgesRouted() {
    return edgesRouted;
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#embed()
   */
  @Override
  public void embed() {
    //check preconditions
    if (planarInfo == null) {
      throw new RuntimeException("Forgot to set PlanarInformation!");
    }
    // Attaching happens before the trivial-case checks, so even the early returns run with upward
    // information bound to the planar information.
    upwardInfo.attach(planarInfo);

    //check trivial case
    Graph graph = planarInfo.getGraph();
    // Marks flow path edges and their reverses. Every return path disposes of it.
    IEdgeMap planarization = graph.createEdgeMap();

    IDataProvider direction = upwardInfo.getDataProvider();

    // Prepared before any branch, so each of the three exits calls restore() exactly once.
    EdgeRecovery recovery = new EdgeRecovery(planarInfo);
    recovery.prepare();

    // Collected before flow solving and routing change directions, so it keeps the edges that were
    // undecided on entry. Only finish() uses it.
    EdgeList keepFree = new EdgeList();
    IEdgeCursor ec = graph.getEdgeCursor();
    for (; ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      int dir = upwardInfo.getDirection(edge);
      if (dir == 0) {
        keepFree.add(edge);
      }
    }

    // With no edges, the first face is taken as the outer face and nothing else is computed.
    if (graph.edgeCount() == 0) {
      //do postprocessing here
      recovery.restore();
      planarInfo.setOuterFace(planarInfo.faces().getFace());
      graph.disposeEdgeMap(planarization);
      return;
    }

    // For a tree, only reverses and in/out edges are set up; resetDirections also recomputes faces
    // and the outer face.
    if (Trees.isTree(graph)) {
      //do postprocessing here
      resetDirections(graph, upwardInfo);

      recovery.restore();
      graph.disposeEdgeMap(planarization);
      return;
    }

    // Grouping happens before the flow is solved, and partitionEdges afterwards sorts the grouped
    // edges into the two lists.
    ParallelEdgeGrouper parallelGrouper = new ParallelEdgeGrouper(graph, direction, costMap);
    parallelGrouper.groupParallelEdges();

    // preprocessTime spans from here through fs.attach, which solves the flow.
    timer.reset();
    //create flow-solution
    FlowSolver fs;

    // Strict mode and threshold exist only on the implementation, hence the casts.
    fs = new FlowSolverImpl();
    ((FlowSolverImpl) fs).setStrict(strict);
    ((FlowSolverImpl) fs).setThreshold(threshold);

    fs.setUpwardInformation(upwardInfo);
    fs.setCostMap(costMap);

    //solve network flow
    fs.attach(planarInfo);

    preprocessTime = (int)timer.getElapsedTime();
    EdgeList independent = new EdgeList();
    EdgeList dependent = new EdgeList();
	// Result edges with direction 0 go to the finalizer as independent edges; directions 1 and 2
	// go to the router as dependent edges.
	IEdgeCursor flowEdges = fs.getResult().edges();
	for (; flowEdges.ok(); flowEdges.next()) {
		Edge flowEdge = flowEdges.edge();
		if(direction.getInt(flowEdge) == 0)
			independent.add(flowEdge);
		else
			dependent.add(flowEdge);
	}

    parallelGrouper.partitionEdges(planarInfo, independent, dependent);
    parallelGrouper.dispose();

    EdgeRestorer restorer = new EdgeRestorer(nodeMap, upwardInfo, routeMap);
    restorer.prepare(planarInfo);

    // Each path edge and its reverse are marked, so BoolCostMap later reports cost 1 for them.
    EdgeList path = fs.getPathEdges();

    //subdivision tracking
    IEdgeCursor pec = path.edges();
    for (; pec.ok(); pec.next()) {
      planarization.setBool(pec.edge(), true);
      planarization.setBool(planarInfo.getReverse(pec.edge()), true);
    }

    // Registered as a subdivision handler so that splits made during routing are tracked; it is
    // removed at the very end of embed().
    SubdivisionTracker tracker = new SubdivisionTracker(planarInfo, costMap, markMap, planarization, routeMap, orderMap);
    planarInfo.addSubdivisionHandler(tracker);

    //router initialized
    Node target = fs.getTargetNode();
    Node source = fs.getSourceNode();

    // routeTime spans the dependent-edge routing, the direction updates, the recovery and the
    // finalizer setup.
    timer.reset();
    EdgeRouter er = new EdgeRouter(planarInfo, upwardInfo, source, target);
    er.setCostMap(costMap);
    er.setFlowMap(flowMap);

    //route the dependent edges
    pendingCount = dependent.size();
    AbortHandler ah = AbortHandler.getFromGraph(graph);
	// The remaining dependent list is passed with each popped edge, and the abort handler is
	// checked once per iteration.
	while(!dependent.isEmpty()) {
      ah.check();
      Edge e = (Edge) dependent.pop();
      er.routeEdge(e, dependent, path);
    }

    //assign the directions in graph
    assignDirections(upwardInfo, planarization, source, target);

    //remove all new crossing edges
    recovery.restore();

    // Clears directions on the flow solver's current edges and on the edges of their current
    // paths, then repairs each node's in/out edge.
    resetDirections(fs.getCurrentEdges());

    // Kept in a field so that dispose() can remove these edges later.
    addedEdges = restorer.restore(planarInfo);

    //produce valid drawing
    RouteFinalizer finalizer = new RouteFinalizer(planarInfo);
    // This local shadows the costMap field, so the finalizer sees only the 1/10 path costs.
    BoolCostMap costMap = new BoolCostMap(planarization);
    finalizer.setCostMap(costMap);
    finalizer.addEdges(independent);

    edgesRouted = independent.size();
    routeTime = (int)timer.getElapsedTime();
    timer.reset();

    //skip the reordering if this was aborted by the user.
    if (!ah.check()) {
      if (reorderEdges) {
        finalizer.finish(this.limit, keepFree);
      }
    }

    // postTime covers only the optional finish() call.
    postTime = (int)timer.getElapsedTime();

    // Ordering is recalculated here unconditionally; removeAddedEdges recalculates it again only
    // when the path is non-empty.
    planarInfo.calcOrdering();

    //restore planarity
    removeAddedEdges(path, planarization);

    // The subdivision handler is removed last, after the path edges are gone.
    graph.disposeEdgeMap(planarization);
    planarInfo.removeSubdivisionHandler(tracker);

  }

  /**
   * Ranks edges for sorting: outgoing (1) gives 0, undecided (0) gives 1, incoming (2) gives 2.
   * Sorted out edges at a node with directions [2,0,1] become [1,0,2].
   */
  private static int sortKey(Edge edge, UpwardInformation upwardInfo) {
    int dir = upwardInfo.getDirection(edge);
    if (dir == 0) {
      return 1;
    } else if (dir == 1) {
      return 0;
    } else {
      return 2;
    }
  }

  /**
   * Orders edges ascending by the integer each one has in the given map.
   */
  private final static class IntMapComparator implements Comparator<Object> {
    private final IEdgeMap map;

    public IntMapComparator(IEdgeMap map) {
      this.map = map;
    }

    @Override
    public final int compare(Object o, Object o1) {
      return Comparators.compare(map.getInt(o), map.getInt(o1));
    }
  }

  /**
   * Used only for trees. Edges are read into an array first, so reverses created in the loop are
   * not visited again. Each reverse gets the reversed direction of its edge.
   */
  private void resetDirections(Graph graph, UpwardInformation upwardInfo) {
    PlanarInformation pli = upwardInfo.getPlanarInformation();
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      upwardInfo.setDirection(pli.createReverse(e), UpwardInformation.reverseDirection(upwardInfo.getDirection(e)));
    }

    IEdgeMap sortKeyMap = Maps.createHashedEdgeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        Edge inEdge = ec.edge();
        sortKeyMap.setInt(inEdge, sortKey(inEdge, upwardInfo));
      }
      // After sorting, outgoing edges come first, then undecided, then incoming edges.
      node.sortOutEdges(new IntMapComparator(sortKeyMap));
      boolean foundOut = false;
      for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        Edge inEdge = ec.edge();
        // The foundOut flag keeps the first outgoing edge after sorting. The first incoming edge
        // ends the scan.
        if (sortKeyMap.getInt(inEdge) == 0 && !foundOut) {
          //set out edge
          upwardInfo.setOutgoing(node, inEdge);
          foundOut = true;
        } else if (sortKeyMap.getInt(inEdge) == 2) {
          //set in edge
          upwardInfo.setIncoming(node, inEdge);
          break;
        }
      }
    }

    // Creating reverses changed the graph, so faces are recomputed and the first face becomes the
    // outer face.
    pli.calcFaces();
    pli.setOuterFace(pli.faces().getFace());
  }

  /**
   * Assigns the incoming and outgoing edges of all nodes except source and target, moves the
   * incoming and outgoing edges of all nodes away from edges marked in the given map where possible
   * and finally clears the direction of all marked edges.
   *
   * @param upwardInfo upward information.
   * @param edgeMap the marked edges.
   * @param source the source node.
   * @param target the target node.
   */
  public  void assignDirections(UpwardInformation upwardInfo, IEdgeMap edgeMap, Node source, Node target) {
    Graph g = planarInfo.getGraph();

    INodeCursor nc = g.getNodeCursor();
    for (; nc.ok(); nc.next()) {
      Node v = nc.node();

      // Source and target keep their in/out edges from this part; the move step below applies to
      // every node.
      if (!(source.equals(v) || target.equals(v))) {
        IEdgeCursor ec = v.getOutEdgeCursor((Edge) null);

        //skip edges without direction
        for (; ec.ok() && upwardInfo.getDirection(ec.edge()) == 0; ec.cyclicNext())
          ;
        // first is the direction of the first directed edge met. assign is the opposite direction:
        // 2 gives 1, and 1 or anything else gives 2.
        int first = upwardInfo.getDirection(ec.edge());
        int assign;
        if (first == 2)
          assign = 1;
        else
          assign = 2;

        // Continues cyclically to the next edge with the opposite direction. Example: directions
        // [0,1,1,2] give first=1, so the 2-edge becomes incoming.
        for (; ec.ok() && upwardInfo.getDirection(ec.edge()) != assign; ec.cyclicNext())
          ;
        if (upwardInfo.getDirection(ec.edge()) == 2)
          upwardInfo.setIncoming(nc.node(), ec.edge());
        else
          upwardInfo.setOutgoing(nc.node(), ec.edge());

        // Continues from there to the next edge with direction first. In the example this wraps
        // around to the first 1-edge after the incoming edge, which becomes outgoing.
        for (; ec.ok() && upwardInfo.getDirection(ec.edge()) != first; ec.cyclicNext())
          ;
        if (upwardInfo.getDirection(ec.edge()) == 2)
          upwardInfo.setIncoming(nc.node(), ec.edge());
        else
          upwardInfo.setOutgoing(nc.node(), ec.edge());
      }

    // The outgoing edge is cleared, then the scan walks from the old one while directions stay 1
    // and takes the first unmarked edge. If every edge in that run is marked, the outgoing edge
    // stays null. A full cycle back to the old edge also ends the scan.
    Edge out = this.upwardInfo.getOutgoing(v);
    if(out != null){
    	this.upwardInfo.setOutgoing(v, null);
    	IEdgeCursor ec = v.getOutEdgeCursor(out);
    	while(this.upwardInfo.getDirection(ec.edge()) == 1){
    		Edge possOut = ec.edge();
    		if(!edgeMap.getBool(possOut)){
    			this.upwardInfo.setOutgoing(v, possOut);
    			break;
    		}
    		ec.cyclicNext();
    		if(ec.edge() == out)
    			break;
    	}
    }
    
    // Same move for the incoming edge over the run of edges with direction 2.
    Edge in = this.upwardInfo.getIncoming(v);
    if(in != null){
    	this.upwardInfo.setIncoming(v, (Edge) null);
    	IEdgeCursor ec = v.getOutEdgeCursor(in);
    	while(this.upwardInfo.getDirection(ec.edge()) == 2){
    		Edge possIn = ec.edge();
    		if(!edgeMap.getBool(possIn)){
    			this.upwardInfo.setIncoming(v, possIn);
    			break;
    		}
    		ec.cyclicNext();
    		if(ec.edge() == in)
    			break;
    	}    	
    }

    }

    // Marked edges are cleared only after the moves above, because those moves test their
    // directions.
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (edgeMap.getBool(e))
        this.upwardInfo.setDirection(e, 0);
    }
  }


  /**
   * Removes the given edges from the planarization, clears the planarization marks of all
   * edges and recalculates the ordering. Does nothing if the list is empty.
   */
  private void removeAddedEdges(EdgeList addedEdges, IEdgeMap planarization) {
    // For an empty list the marks and ordering are left as they are.
    if (addedEdges.isEmpty())
      return;

    // After removal every remaining edge is unmarked, so the planarization map no longer reflects
    // any path.
    planarInfo.doRemoveOriginalEdges(addedEdges);
    for (IEdgeCursor ec = planarInfo.getGraph().getEdgeCursor(); ec.ok(); ec.next())
      planarization.setBool(ec.edge(), false);

    planarInfo.calcOrdering();
  }

  /**
   * Clears the directions of the given edges and of the edges on their current paths, then
   * updates the incoming and outgoing edges of all nodes accordingly.
   * @param cursor the edges whose directions are cleared
   */
  private void resetDirections(IEdgeCursor cursor) {
    // Each edge and every edge on its current path, together with their reverses, get direction 0.
    for (; cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      upwardInfo.setDirection(edge, 0);
      IEdgeCursor path = planarInfo.getCurrentPath(edge);
      for (; path.ok(); path.next()) {
        upwardInfo.setDirection(path.edge(), 0);
        upwardInfo.setDirection(planarInfo.getReverse(path.edge()), 0);
      }
    }

    for (INodeCursor c = planarInfo.getGraph().getNodeCursor(); c.ok(); c.next()) {
      Node node = c.node();

      //fix in edge
      Edge inEdge = upwardInfo.getIncoming(node);
      Edge incoming = null;
      if (inEdge != null) {
        // Walks cyclically from the old incoming edge, starting with that edge itself, and takes
        // the first edge still with direction 2. The incoming edge is null if none is found or
        // none was set.
        IEdgeCursor ec = node.getOutEdgeCursor(inEdge);
        do {
          Edge e = ec.edge();
          if (upwardInfo.getDirection(e) == 2) {
            incoming = e;
          }
          ec.cyclicNext();
        } while (ec.edge() != inEdge && incoming == null);
      }
      upwardInfo.setIncoming(node, incoming);

      //fix out edge
      Edge outEdge = upwardInfo.getOutgoing(node);
      Edge outgoing = null;
      if (outEdge != null) {
        // Same repair for the outgoing edge using direction 1.
        IEdgeCursor ec = node.getOutEdgeCursor(outEdge);
        do {
          Edge e = ec.edge();
          if (upwardInfo.getDirection(e) == 1) {
            outgoing = e;
          }
          ec.cyclicNext();
        } while (ec.edge() != outEdge && outgoing == null);
      }
      upwardInfo.setOutgoing(node, outgoing);
    }
  }

  /**
   * Recovers the removed edges, disposes the planar information and removes the edges
   * that were added while restoring.
   */
  @Override
  public void dispose() {
    // Recovery and disposal come first; the graph is read only afterwards, and a null graph ends
    // the method.
    planarInfo.doEdgeRecovery();
    planarInfo.dispose();
    Graph graph = planarInfo.getGraph();
    if (graph == null || addedEdges == null) {
      return;
    }
    for (IEdgeCursor ec = addedEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // An edge is removed only while the graph still contains it, so edges that are already gone
      // are skipped.
      if (graph.contains(edge)) {
        graph.removeEdge(edge);
      }
    }
  }

}
