/*
 * Planarizes a graph one biconnected component at a time by delegating each component to another
 * Planarizer. All edges are first hidden; then each component's edges are shown, nodes left with
 * no visible edge are hidden, and the inner planarizer runs on that subgraph alone. After each run
 * the out-edge order of every visible node is appended to a per-node list, the inner planarizer's
 * edges are collected, and the component is hidden again, with any edges the planarization
 * inserted kept aside. At the end all original and inserted edges are shown, the collected
 * planarized edges are hidden, each node's out-edges are sorted into the recorded order, and faces
 * are computed.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.Comparator;

/**
 * This implementation planarizes a general graph by planarizing each bi-connected component seperately.
 */
class BiconnectedPlanarizer implements Planarizer {

  public BiconnectedPlanarizer( Planarizer planarizer ) {
    this.planarizer = planarizer;
    planarizedEdges = new EdgeList();
    planarized = false;
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public void planarize( PlanarInformation pInfo ) {
    NodeList isolated = null;
    IEdgeCursor ec = null;
    isolated = new NodeList();
    info = pInfo;
    graph = info.getGraph();
    // Holds, for each node, the out-edges in the order each component's planarization left them;
    // the map lives only for this call and is disposed before it returns.
    INodeMap predMap = graph.createNodeMap();
    EdgeList[] eListArray = GraphConnectivity.biconnectedComponents(info.getGraph());
    // Every edge starts hidden, so only the current component's edges are visible when the inner
    // planarizer runs.
    EdgeList hiddenEdges = extractEdges(graph);
    for(int i = 0; i < eListArray.length; i++) {
      // show only the edges of the current component
      for(ec = eListArray[i].edges(); ec.ok();) {
        try {
          graph.unhide(ec.edge());
          ec.next();
        } catch (RuntimeException runtimeexception){
          throw runtimeexception;
        }
        if(PlanarInformation.earlyExit)
          break;
      }

      // temporarily hide the nodes that do not belong to the component
      isolated.clear();
      for(INodeCursor nc = graph.getNodeCursor(); nc.ok();) {
        int d = 0;
        try {
          Node n = nc.node();
          d = n.degree();
          // Degree counts only visible edges, so a degree of zero marks a node outside the current
          // component; hiding it keeps the inner planarizer to the component's nodes.
          if(d == 0) {
            isolated.add(n);
            graph.hide(nc.node());
          }
          nc.next();
        } catch (RuntimeException runtimeexception1){
          throw runtimeexception1;
        }
        if(PlanarInformation.earlyExit)
          break;
      }

      planarizer.planarize(info);
      // Called once per component, so a node in several components, such as a cut vertex, gets the
      // edges of each component appended one after another to its list.
      collectOutEdges(predMap);
      ec = planarizer.getPlanarizedEdges().edges();
      while(ec.ok()) {
        try {
          planarizedEdges.add(ec.edge());
          ec.next();
        } catch (RuntimeException runtimeexception2){
          throw runtimeexception2;
        }
        if(PlanarInformation.earlyExit)
          break;
      }

      // Isolated nodes are shown again before the next component so they can take part in it if
      // its edges reach them.
      for(INodeCursor nodes = isolated.nodes(); nodes.ok();) {
        try {
          graph.unhide(nodes.node());
          nodes.next();
        } catch (RuntimeException runtimeexception3){
          throw runtimeexception3;
        }
        if(PlanarInformation.earlyExit)
          break;
      }

      // hide the component again, remembering the edges inserted by the planarization
      for(ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        // Edges added by the planarization are kept so the final restore shows them too; every
        // edge, inserted or not, is then hidden before the next component.
        if(info.isInsertedEdge(ec.edge()))
          hiddenEdges.add(ec.edge());
        graph.hide(ec.edge());
      }

      if(PlanarInformation.earlyExit)
        break;
    }

    // Shows the original edges and the inserted ones together, and only then hides the edges the
    // inner planarizer reported, so those stay hidden in the final graph.
    ec = hiddenEdges.edges();
    do {
      if(!ec.ok())
        break;
      graph.unhide(ec.edge());
      ec.next();
    } while(!PlanarInformation.earlyExit);
    ec = planarizedEdges.edges();
    do {
      if(!ec.ok())
        break;
      graph.hide(ec.edge());
      ec.next();
    } while(!PlanarInformation.earlyExit);
    // Sorting must follow the restore, because a node's out-edge cursor covers only visible edges.
    sortOutEdges(predMap);
    // Faces are computed once over the merged result rather than per component.
    info.calcFaces();
    graph.disposeNodeMap(predMap);
    planarized = true;
    onPlanarized();
  }

  /**
   * Empty hook run after a completed planarize call; subclasses can override it to react to the
   * finished planarization.
   */
  public void onPlanarized() {
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public EdgeList getPlanarizedEdges() {
    // Throws until planarize has finished at least once, because the list is only filled there.
    try {
      if(planarized)
        return planarizedEdges;
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    } catch (RuntimeException runtimeexception){
      throw runtimeexception;
    }
  }

  protected void collectOutEdges( INodeMap outEdges ) {
    boolean flag = PlanarInformation.earlyExit;
    // Only visible nodes are visited, and a node's list is created on first use, then reused on
    // later calls so it keeps growing.
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok();) {
      Node n = nc.node();
      EdgeList list = (EdgeList)outEdges.get(n);
      if(list == null) {
        list = new EdgeList();
        outEdges.set(n, list);
      }
      for(IEdgeCursor ec = n.getOutEdgeCursor((Edge)null); ec.ok();) {
        try {
          list.add(ec.edge());
          ec.next();
        } catch (RuntimeException runtimeexception1){
          throw runtimeexception1;
        }
        if(flag)
          break;
      }
      nc.next();
      if(flag)
        return;
    }
  }

  private void sortOutEdges( INodeMap outEdges ) {
    boolean flag = PlanarInformation.earlyExit;
    INodeCursor nc = graph.getNodeCursor();
    do {
      if(!nc.ok())
        break;
      Node n = nc.node();
      EdgeList list = (EdgeList)outEdges.get(n);
      // Each comparison looks up both edges with indexOf, so sorting a node costs a linear search
      // per comparison.
      n.sortOutEdges(new EdgeIndexComparator(list));
      nc.next();
    } while(!flag);
  }

  //------------------------------------------------------------------------------------------------------

  private EdgeList extractEdges( Graph g ) {
    // Returns every edge in cursor order and leaves each one hidden, giving the caller the list
    // needed to show them again later.
    EdgeList edges = new EdgeList();
    IEdgeCursor ec = g.getEdgeCursor();
    do {
      if(!ec.ok())
        break;
      Edge e = ec.edge();
      try {
        edges.add(e);
        g.hide(e);
        ec.next();
      } catch (RuntimeException runtimeexception){
        throw runtimeexception;
      }
    } while(!PlanarInformation.earlyExit);
    return edges;
  }

  //------------------------------------------------------------------------------------------------------

  private static final class EdgeIndexComparator implements Comparator<Object> {

    public EdgeIndexComparator( EdgeList order ) {
      this.order = order;
    }

    @Override
    public final int compare( Object obj, Object obj1 ) {
      Edge edge1 = (Edge)obj;
      Edge edge2 = (Edge)obj1;
      // Orders two edges by their position in the recorded list, so an edge recorded earlier sorts
      // before one recorded later.
      return Comparators.compare(order.indexOf(edge1), order.indexOf(edge2));
    }

    private final EdgeList order;
  }


  //------------------------------------------------------------------------------------------------------

  private PlanarInformation info;
  private Graph graph;

  /**
   * Collects the inner planarizer's edges from every component run and is returned by
   * getPlanarizedEdges.
   */
  private EdgeList planarizedEdges;
  /**
   * Set only at the end of planarize and checked by getPlanarizedEdges.
   */
  private boolean planarized;
  private Planarizer planarizer = null;
}
