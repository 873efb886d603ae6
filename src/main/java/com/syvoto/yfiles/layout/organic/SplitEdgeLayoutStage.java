/*
 * Wraps a core layouter so that long edges are laid out as chains of small proxy nodes and then
 * rebuilt as bent edges. doLayout splits each edge whose path is long enough and hides the
 * original. It records in a node map which original edge each proxy stands for, and while the core
 * layouter runs it swaps the node-mark provider so that proxies inherit their edge's mark.
 * Afterwards the previous provider is reinstated. Each hidden edge is then unhidden and given the
 * path traced through its proxy chain, and all proxies are removed.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;
import com.syvoto.yfiles.layout.LayouterKeys;

/**
 * Adds support for layout of edges that are split into two or more segments.
 * <p>
 * Long edges are replaced by chains of proxy nodes before the core layouter runs, and the
 * original edge paths are restored from the positions of these proxy nodes afterwards.
 * </p>
 *
 */
public class SplitEdgeLayoutStage implements ILayoutStage 
{
  /**
   * Key under which doLayout temporarily installs the proxy-aware node marks; the constructor
   * defaults it to the selected-nodes key.
   */
  Object splitNodesDpKey;
  /**
   * Key of the edge marks that proxy nodes report in place of their own.
   */
  Object splitEdgesDpKey;
  /**
   * Divisor of each edge's path length that decides how many proxies to insert; the constructor
   * sets 100.
   */
  double splitSegmentLength;
  /**
   * Width and height of every proxy; the default 0 makes proxies occupy no area.
   */
  double proxyNodeSize = 0;
  /**
   * While null, doLayout leaves the graph untouched.
   */
  ILayouter coreLayouter;

  public SplitEdgeLayoutStage() 
  {
    this.splitSegmentLength = 100;
    this.splitNodesDpKey = LayouterKeys.SELECTED_NODES_DPKEY;
    this.splitEdgesDpKey = LayouterKeys.SELECTED_EDGES_DPKEY;
  }

  /**
   * Gets the data provider key that marks edges whose proxy nodes are reported as marked
   * to the core layouter.
   * @see #setSplitEdgesDpKey(Object)
   */
  public Object getSplitEdgesDpKey() {
    return splitEdgesDpKey;
  }

  /**
   * Sets the data provider key that marks edges whose proxy nodes are reported as marked
   * to the core layouter.
   * @param value the new data provider key
   * @throws IllegalArgumentException if the key is <code>null</code>
   * @see #getSplitEdgesDpKey()
   */
  public void setSplitEdgesDpKey(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("null");
    }
    this.splitEdgesDpKey = value;
  }

  /**
   * Gets the data provider key under which the node marks are provided to the core layouter.
   * @see #setSplitNodesDpKey(Object)
   */
  public Object getSplitNodesDpKey() {
    return splitNodesDpKey;
  }

  /**
   * Sets the data provider key under which the node marks are provided to the core layouter.
   * <p>
   * During the core layout, proxy nodes are marked if their original edge is marked by the
   * provider registered under {@link #getSplitEdgesDpKey()}; all other nodes keep the marks of
   * the provider originally registered under this key.
   * </p>
   * @param value the new data provider key
   * @throws IllegalArgumentException if the key is <code>null</code>
   * @see #getSplitNodesDpKey()
   */
  public void setSplitNodesDpKey(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("null");
    }
    this.splitNodesDpKey = value;
  }

  /**
   * Gets the specified bend creation distance for the automatically added bends.
   * @see #setSplitSegmentLength(double)
   */
  public double getSplitSegmentLength() {
    return splitSegmentLength;
  }

  /**
   * Sets  the bend creation distance for the automatically added bends.
   * <p>
   * This is the length that each segment of an edge is preferred to have at most after this stage.
   * </p>
   * @param value the new length
   */
  public void setSplitSegmentLength(double value) {
    this.splitSegmentLength = value;
  }

  /**
   * Gets the size each proxy node.
   * @see #setProxyNodeSize(double)
   */
  public double getProxyNodeSize() {
    return proxyNodeSize;
  }

  /**
   * Sets the size of the proxy nodes that are added to represent added bends during the layout
   * calculations.
   *
   * <p>
   * By default, these proxy nodes have the size 0.
   * </p>
   * @param value the new size
   */
  public void setProxyNodeSize(double value) {
    this.proxyNodeSize = value;
  }

  /**
   * Always true, whether or not a core layouter is set.
   */
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * Performs the layout. Does nothing if no core layouter is set.
   */
  public void doLayout(LayoutGraph graph) {
    if (coreLayouter != null) {
      // Maps each proxy to the original edge it replaces; ordinary nodes map to null, which
      // restoreEdges and SplitEdgeDataProvider use to tell the two apart.
      INodeMap nodeToEdgeMap = graph.createNodeMap();
      // Maps each new chain edge to its original edge; it is only written during splitting and is
      // disposed unread.
      IEdgeMap oldPathAssignments = graph.createEdgeMap();

      //replace long edges with chains of proxy nodes
      splitEdges(graph, nodeToEdgeMap, oldPathAssignments, getSplitSegmentLength());
      // save the key so the original provider is restored under the same key
      Object splitNodesKey = getSplitNodesDpKey();
      // Both providers are fetched before the replacement is installed, because the replacement
      // delegates to the node provider it displaces.
      IDataProvider splitEdgesProvider = graph.getDataProvider(getSplitEdgesDpKey());
      IDataProvider splitNodesProvider = graph.getDataProvider(splitNodesKey);
      graph.addDataProvider(splitNodesKey, new SplitEdgeDataProvider(nodeToEdgeMap, splitEdgesProvider, splitNodesProvider));
      //do the actual layout
      coreLayouter.doLayout(graph);
      //remove provider
      graph.removeDataProvider(splitNodesKey);
      // Removing and then re-adding brings back the exact previous registration; if none existed
      // the key is left empty.
      if (splitNodesProvider != null) {
        graph.addDataProvider(splitNodesKey, splitNodesProvider);
      }

      // Must run after the core layout, since the rebuilt paths are read from the proxy and
      // chain-edge positions the core layouter produced.
      restoreEdges(graph, nodeToEdgeMap);
      //clean up
      graph.disposeNodeMap(nodeToEdgeMap);
      graph.disposeEdgeMap(oldPathAssignments);
    }
  }

  //replace long edges with chains of proxy nodes
  private void splitEdges(LayoutGraph graph, INodeMap nodeToEdgeMap, IEdgeMap currentPathNode, double splitSegmentLength) {
    // The edge array is taken once up front, so chain edges created while splitting are never
    // split themselves.
    Edge[] e = graph.getEdgeArray();
    for (int i = 0; i < e.length; i++) {
      splitEdge(graph, e[i], nodeToEdgeMap, currentPathNode, splitSegmentLength);
    }
  }

  private void splitEdge(LayoutGraph graph, Edge e, INodeMap nodeToEdgeMap, IEdgeMap currentPathNode, double splitSegmentLength) {
    double length = LayoutTool.getPathLength(graph, e);
    // Example: a path of 350 with segment length 100 gives 3, reduced below to 2 proxies spaced
    // 350 / 3 ≈ 116.67 apart; a path of 199 gives 1 and the edge stays untouched, so only paths at
    // least twice the segment length are split.
    int newBends = (int) (length / splitSegmentLength);
    //no need to change anything
    if (newBends <= 1) {
      return;
    }
    newBends = newBends - 1;

    //calculate the distance between two consecutive proxy nodes
    double nns = length / (newBends + 1);

    //add additional nodes
    YList path = graph.getPathList(e);
    YPoint sp = (YPoint) path.pop();
    YPoint tp;
    Node curNode = e.source();
    // The map only holds newly created chain edges, so an edge from the snapshot resolves to
    // itself.
    Edge currentViaEdge = currentPathNode.get(e) == null ? e : (Edge) currentPathNode.get(e);
    //path length covered since the last proxy node
    double fragLength = 0;
    while (!path.isEmpty()) {
      tp = (YPoint) path.pop();
      double segLength = YPoint.distance(sp, tp);
      //calculate direction
      double dx = (tp.x - sp.x) / segLength;
      double dy = (tp.y - sp.y) / segLength;
      //offset of the next proxy node on this segment
      double offset = nns - fragLength;
      if (offset < segLength) {
        while (offset < segLength) {
          double x = sp.x + offset * dx;
          double y = sp.y + offset * dy;
          //create node at this position
          Node newNode = graph.createNode();
          graph.setSize(newNode, proxyNodeSize, proxyNodeSize);
          graph.setCenter(newNode, x, y);
          // The proxy records the original edge so that restoreEdges can find and rebuild it.
          nodeToEdgeMap.set(newNode, currentViaEdge);
          //create edge to this node and assign it
          currentPathNode.set(graph.createEdge(curNode, newNode), currentViaEdge);
          curNode = newNode;
          //proceed to the next proxy node position
          offset += nns;
        }
        // Remaining path after the last proxy on this segment. Example: segment 300 and nns 116.67
        // place proxies at 116.67 and 233.33, leaving 66.67, so the next proxy falls 50 into the
        // following segment.
        fragLength = segLength - (offset - nns);
      } else {
        fragLength += segLength;
      }
      //advance to next segment
      sp = tp;
    }
    //create final edge segment to the target node
    currentPathNode.set(graph.createEdge(curNode, e.target()), currentViaEdge);
    //the original edge is replaced by the proxy chain during the core layout
    graph.hide(e);
  }


  /**
   * Runs toMidpoints iterations times on every visible edge, cutting the corners further with each
   * pass.
   */
  private void smoothEdges(LayoutGraph graph, int iterations) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      for (int i = 0; i < iterations; i++) {
        toMidpoints(graph, e);
      }
    }
  }

  /**
   * Replaces the bends by the midpoints of consecutive path segments, counting the source and
   * target points. A path source, b, target becomes two bends at the midpoints of source–b and
   * b–target, so the ports themselves are not moved. Edges without bends are left alone.
   */
  private void toMidpoints(LayoutGraph graph, Edge e) {
    int bends = graph.getLayout(e).pointCount();
    if (bends == 0) {
      return;
    }
    YList path = graph.getPathList(e);
    YPoint sp = (YPoint) path.pop();
    YPoint tp;
    YList newPath = new YList();
    while (!path.isEmpty()) {
      tp = (YPoint) path.pop();
      newPath.add(YPoint.midPoint(sp, tp));
      sp = tp;
    }
    graph.setPoints(e, newPath);
  }


  private void restoreEdges(LayoutGraph graph, INodeMap nodeToEdgeMap) {
    //change edges for last node
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Edge edge = (Edge) nodeToEdgeMap.get(node);
      // Every proxy of a chain is visited, but after the first one unhides the edge, contains is
      // true and the rest are skipped, so each edge is rebuilt once.
      if (edge == null || graph.contains(edge)) {
        continue;
      }
      //walk back to the first proxy node of the chain
      Node prev = node.getInEdgeCursor().edge().source();
      while (nodeToEdgeMap.get(prev) != null) {
        node = prev;
        prev = node.getInEdgeCursor().edge().source();
      }
      //add and merge path from first edge
      graph.unhide(edge);

      // The chain edge leaving the original source node.
      Edge ie = node.firstInEdge();

      YList newPath = new YList();
      YPoint ls = null;
      // Walks forward while the target is still a proxy; each chain edge adds its source port,
      // bends and target port. A point equal to the previous one is skipped, so with zero-size
      // proxies the shared proxy center appears once.
      while (nodeToEdgeMap.get(ie.target()) != null) {
        YPoint s = graph.getSourcePointAbs(ie);
        boolean is = s.equals(ls);
        if (!is) {
          newPath.add(s);
        }
        newPath.splice(graph.getPointList(ie));
        ls = graph.getTargetPointAbs(ie);
        if (!ls.equals(s)) {
          newPath.add(ls);
        }
        ie = ie.target().firstOutEdge();
      }
      // The last chain edge, into the original target, is appended the same way.
      YPoint s = graph.getSourcePointAbs(ie);
      boolean is = s.equals(ls);
      if (!is) {
        newPath.add(s);
      }
      newPath.splice(graph.getPointList(ie));
      YPoint t = graph.getTargetPointAbs(ie);
      if (!t.equals(s)) {
        newPath.add(t);
      }
      // The list starts at the first chain edge's source point and ends at the last one's target
      // point, in absolute coordinates.
      graph.setPath(edge, newPath);
    }

    //delete dummy nodes
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Edge edge = (Edge) nodeToEdgeMap.get(nc.node());
      if (edge != null) {
        graph.removeNode(nc.node());
      }
    }
  }

  double averageEdgeLength(LayoutGraph graph) {
    double el = 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      el += edgeLength(graph, ec.edge());
    }
    // With no edges this divides zero by zero and yields NaN.
    el = el / graph.edgeCount();
    return el;
  }

  double edgeLength(LayoutGraph graph, Edge e) {
    // Works on the two end nodes only, so the edge's bends do not affect the result.
    return LayoutTool.getNodeDistance(graph, e.source(), e.target());
  }

  /**
   * Returns the instance that will perform the actual layout calculation of the graph
   * which includes the substructures that represent the split edges.
   * <p>
   * By default this is <code>null</code>.
   * </p><p>
   * You must set this property to a valid ILayouter implementation before calling {@link
   * ILayouter#doLayout(com.syvoto.yfiles.layout.LayoutGraph)}, otherwise that call simply has no actual
   * effect on the geometry of the graph.
   * </p>
   * @see #setCoreLayouter(com.syvoto.yfiles.layout.ILayouter)
   */
  public ILayouter getCoreLayouter() {
    return coreLayouter;
  }

  /**
   * Sets the instance that is to perform the layout on the resulting graph, accounting for the
   * parts of the graph representing split edges.
   *
   * <p>
   * Note that this property defaults to <code>null</code> and must be set to a valid ILayouter before
   * calling
   * {@link ILayouter#doLayout(com.syvoto.yfiles.layout.LayoutGraph)}, otherwise that call simply has
   * no
   * real effect.
   * </p>
   * <p>
   * If <code>null</code> then no coreLayouter will be invoked by this stage.
   * </p>
   * @see #getCoreLayouter()
   */
  public void setCoreLayouter(ILayouter value) {
    this.coreLayouter = value;
  }

  /**
   * Node-mark provider used during the core layout. A proxy answers with its original edge's mark
   * from the edge provider, or false when no edge provider exists. Any other node delegates to the
   * displaced node provider, or false when none exists. Only getBool is overridden.
   */
  private static final class SplitEdgeDataProvider extends DataProviderAdapter {
    private final INodeMap nodeToEdge;
    private final IDataProvider edgeDataProvider;
    private final IDataProvider nodeDataProvider;

    public SplitEdgeDataProvider(INodeMap nodeToEdge, IDataProvider edgeDataProvider, IDataProvider nodeDataProvider) {
      this.nodeToEdge = nodeToEdge;
      this.edgeDataProvider = edgeDataProvider;
      this.nodeDataProvider = nodeDataProvider;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean getBool(Object dataHolder) {
      Object value = nodeToEdge.get(dataHolder);
      if (value != null) {
        if (edgeDataProvider != null) {
          return edgeDataProvider.getBool(value);
        } else {
          return false;
        }
      } else {
        return nodeDataProvider != null && nodeDataProvider.getBool(dataHolder);
      }
    }
  }
}
