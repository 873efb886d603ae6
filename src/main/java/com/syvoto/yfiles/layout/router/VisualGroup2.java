/*
 * Routes orthogonal edges in large graphs piece by piece. When the wrapped router's scope is
 * ROUTE_ALL_EDGES and nodes plus edges reach the threshold, applyLayout splits the nodes into
 * spatial partitions using recursive median cuts that alternate between x and y, choosing the
 * partition size whose grid of obstacle rectangles is smallest. It first routes only the edges
 * between partitions, with grid rectangles standing in for the hidden nodes. It then routes each
 * partition's inner edges one partition at a time in ROUTE_AFFECTED_EDGES scope, showing the
 * already routed cross edges that pass through it. The maps, hiders, affected-edges provider and
 * router scope it changes are restored at the end of the call.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * This stage is a decorator for {@link com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter2}.
 * </p>
 * <p>
 * It splits large layout graphs into smaller subgraphs.
 * For each subgraph, the routing is applied and its results are combined into one orthogonal routing.
 * </p>
 */
class VisualGroup2 extends AbstractLayoutStage
{
  /**
   * Compared against the sum of node and edge counts; the smallest candidate partition size tried
   * in applyLayout is a quarter of it, capped at 200.
   */
  private int threshold = 1000;


  public VisualGroup2(ILayoutAlgorithm coreAlgorithm) {
    super((ILayoutAlgorithm)null);
    setCoreLayout(coreAlgorithm);
  }

  /**
   * Returns the size threshold.
   * @return the size threshold.
   */
  public int getThreshold() {
    return threshold;
  }

  /**
   * Sets the size threshold.
   * If the sum of nodes and edges reaches or exceeds this threshold
   * value, the graph will be partitioned.
   * @param threshold the size threshold
   */
  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }


  /**
   * Runs the core layout unchanged unless needsPartitioning says otherwise, and throws
   * IllegalStateException when no OrthogonalEdgeRouter2 is found in the core chain.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    OrthogonalEdgeRouter2 router = findOrthogonalEdgeRouter();

    if (router == null) {
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }

    if (!needsPartitioning(graph, router)) {
      getCoreLayout().applyLayout(graph);
    } else {
      // create an initial partitioning with a relatively small partition size
      INodeMap partitionMap = graph.createNodeMap();

      // Starts at Integer.MAX_VALUE so the first non-null grid set can win, provided its
      // nodes-per-group value is also below it.
      int bestIterationGridArea = Integer.MAX_VALUE;
      // Candidate sizes start here and double while they stay at or below 2000, or at or below the
      // start if that is larger; with the default threshold of 1000 this tries 200, 400, 800 and
      // 1600.
      int minIterationThreshold = Math.min(getThreshold() / 4, 200);
      int bestIterationThreshold = minIterationThreshold;
      int iterationThreshold = minIterationThreshold;
      AbortHandler ah = AbortHandler.getFromGraph(graph);


      do {
        ah.check();
        // partitionNodes returns the partition count, which is never zero; for example 1000 nodes
        // in 8 partitions give 125.
        int nodesPerGroup = graph.nodeCount() / partitionNodes(graph, partitionMap, iterationThreshold);
        Set paintGridRects = findBestGridSet(graph, partitionMap);
        // A candidate wins only if its grid set exists and both its rectangle count and its
        // nodes-per-group value are below the best rectangle count so far.
        if (paintGridRects != null && paintGridRects.size() < bestIterationGridArea && nodesPerGroup < bestIterationGridArea) {
          bestIterationGridArea = paintGridRects.size();
          bestIterationThreshold = iterationThreshold;
        }
        iterationThreshold *= 2;
      } while (iterationThreshold <= Math.max(minIterationThreshold, 2000));

      // Repartitions with the winning size, because the loop left partitionMap filled for the last
      // candidate; the returned count bounds the partition indices 0 to count-1 used below.
      int gridPartitionSize = partitionNodes(graph, partitionMap, bestIterationThreshold);
      Set paintGridRects = findBestGridSet(graph, partitionMap);
      Set gridRects = paintGridRects;


      INodeMap rectNodes = graph.createNodeMap();
      IEdgeMap hidden = graph.createEdgeMap();
      EdgeList crossEdges = new EdgeList();
      NodeList visibleNodes = new NodeList();

      // mark all cross edges and their end nodes
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (partitionMap.getInt(e.source()) != partitionMap.getInt(e.target())) {
          // hidden is true exactly for cross edges; these stay visible in the cross-edge pass, and
          // the negated map later makes every other edge affected.
          hidden.setBool(e, true);
          crossEdges.add(e);
          rectNodes.setBool(e.source(), true);
          rectNodes.setBool(e.target(), true);
        }
      }

      // Hides every edge whose ends share a partition; nodes go into a separate hider so they can
      // be restored before these edges.
      LayoutGraphHider lgh = new LayoutGraphHider(graph);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (!hidden.getBool(e)) {
          lgh.hide(e);
        }
      }

      // Hides every node that is not an end of a cross edge, leaving the subgraph the router sees
      // in the cross-edge pass.
      LayoutGraphHider lgh2 = new LayoutGraphHider(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        if (!rectNodes.getBool(n)) {
          lgh2.hide(n);
        }
      }

      // add a node for each grid rectangle
      ArrayList orthoGridNodes = null;
      // Each grid rectangle becomes a temporary node with the same bounds, so the space of hidden
      // nodes is occupied during routing; with no grid set, none are added.
      if (gridRects != null) {
        orthoGridNodes = new ArrayList(gridRects.size());
        for (Iterator gi = gridRects.iterator(); gi.hasNext();) {
          Rectangle2D rect = (Rectangle2D) gi.next();
          Node n = graph.createNode();
          orthoGridNodes.add(n);
          graph.setSize(n, rect.getWidth(), rect.getHeight());
          graph.setLocation(n, rect.getX(), rect.getY());
        }
      }

      // route the cross edges
      getCoreLayout().applyLayout(graph);

      // remove the grid rectangle nodes again
      if (orthoGridNodes != null) {
        // The grid nodes are removed before anything is unhidden, so they never reach the
        // partition passes.
        for (Iterator it = orthoGridNodes.iterator(); it.hasNext();) {
          graph.removeNode((Node) it.next());
        }
      }

      // Nodes come back before edges, so each restored edge finds both its end nodes present.
      lgh2.unhideAll();
      lgh.unhideAll();

      // route the affected edges for each partition
      byte oldScope = (byte) router.getScope().value();
      // Saves the provider registered under the router's affected-edges key so it can be put back
      // afterwards.
      Object dpKey = router.getAffectedEdgesDpKey();
      IDataProvider affectedEdges = graph.getDataProvider(dpKey);
      // With this scope and the negated hidden map, only edges inside partitions are affected;
      // cross edges keep their routes from the first pass.
      router.setScope(Scope.ROUTE_AFFECTED_EDGES);
      graph.addDataProvider(dpKey, DataProviders.createNegatedDataProvider(hidden));

      // Partition ids are the integers written by assignPartitionIndices, running from 0 to
      // gridPartitionSize-1.
      GraphPartitionManager gpm = new GraphPartitionManager(graph, partitionMap);
      // hide all partitions
      gpm.hideAll();
      NodeList currentlyRemovedNodes = new NodeList();
      EdgeList currentlyRemovedEdges = new EdgeList();

      // unhide each partition, route them, and hide them again
      for (int currentIndex = 0; currentIndex < gridPartitionSize; ++currentIndex) {
        Integer partIndex = currentIndex;
        // Only one partition is shown at a time, so each core run sees its nodes plus the cross
        // elements unhidden next.
        gpm.unhidePartition(partIndex);

        // unhide edges in the bounds of the shown partition
        unhideElementsInBounds(currentlyRemovedEdges, currentlyRemovedNodes, crossEdges, graph);

        // Routes this partition's inner edges, while the cross edges shown around it are present
        // but not affected.
        getCoreLayout().applyLayout(graph);

        // Undoes exactly what unhideElementsInBounds added, so the next partition starts without
        // them.
        hideUnroutedElements(currentlyRemovedEdges, currentlyRemovedNodes, graph);

        gpm.hidePartition(partIndex);
      }

      // show all partitions
      gpm.unhideAll();
      // Puts back the caller's provider, or removes the key if none was registered.
      if (affectedEdges != null) {
        graph.addDataProvider(dpKey, affectedEdges);
      } else {
        graph.removeDataProvider(dpKey);
      }

      // The scope is restored from the saved ordinal.
      router.setScope(Scope.fromOrdinal(oldScope));

      graph.disposeEdgeMap(hidden);
      graph.disposeNodeMap(rectNodes);
      graph.disposeNodeMap(partitionMap);
    }
  }

  /**
   * Walks down the chain of core layouts, starting at this stage's core, and returns the first
   * OrthogonalEdgeRouter2; it returns null at the first algorithm that is not an ILayoutStage.
   */
  OrthogonalEdgeRouter2 findOrthogonalEdgeRouter() {
    ILayoutAlgorithm layouter = getCoreLayout();
    while (layouter instanceof ILayoutStage) {
      if (layouter instanceof OrthogonalEdgeRouter2) {
        return (OrthogonalEdgeRouter2) layouter;
      }
      layouter = ((ILayoutStage) layouter).getCoreLayout();
    }
    return null;
  }

  /**
   * Hides again what unhideElementsInBounds listed and empties both lists; edges go first, while
   * their end nodes are still present.
   */
  void hideUnroutedElements(EdgeList currentlyRemovedEdges, NodeList currentlyRemovedNodes, LayoutGraph graph) {
    // hide all currently-affected edges and nodes again
    while (!currentlyRemovedEdges.isEmpty()) {
      graph.hide(currentlyRemovedEdges.popEdge());
    }
    while (!currentlyRemovedNodes.isEmpty()) {
      graph.hide(currentlyRemovedNodes.popNode());
    }
  }

  /**
   * Shows cross edges that pass through the visible partition along with their hidden end nodes,
   * plus hidden end nodes whose box touches the partition; everything unhidden is recorded in the
   * two lists.
   */
  void unhideElementsInBounds(EdgeList currentlyRemovedEdges, NodeList currentlyRemovedNodes, EdgeList crossEdges, LayoutGraph graph) {
    Rectangle2D tmpRect = new Rectangle2D();
    currentlyRemovedEdges.clear();
    currentlyRemovedNodes.clear();

    // Bounds of the nodes currently shown, which is this partition, widened by 10 on each side, so
    // (100, 50, 200×80) becomes (90, 40, 220×100).
    Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
    bounds.setFrame(bounds.getX() - 10.0, bounds.getY() - 10.0, bounds.getWidth() + 20.0, bounds.getHeight() + 20.0); //use a little tolerance

    // check all cross edges to see which of them is visible in the partition
    for (IEdgeCursor ec = crossEdges.edges(); ec.ok(); ec.next()) {
      boolean showEdge = false;
      Edge e = ec.edge();
      // One point of the edge's path list inside the widened bounds is enough to show the edge.
      for (ICursor bpc = graph.getPathList(e).cursor(); bpc.ok(); bpc.next()) {
        YPoint bp = (YPoint) bpc.current();
        if (bounds.contains(bp.x, bp.y)) {
          showEdge = true;
          break;
        }
      }
      // A node whose getGraph() is null is hidden; missing end nodes are unhidden before the edge
      // itself.
      if (showEdge) {
        // unhide edge
        currentlyRemovedEdges.add(e);

        // unhide end nodes that are still hidden
        if (e.source().getGraph() == null) {
          graph.unhide(e.source());
          currentlyRemovedNodes.add(e.source());
        }

        if (e.target().getGraph() == null) {
          graph.unhide(e.target());
          currentlyRemovedNodes.add(e.target());
        }

        graph.unhide(e);
      } else { // if no path point lies in the bounds, the end nodes might still be visible
        // An edge with no path point in the bounds stays hidden, but each hidden end node whose
        // box intersects the bounds is still shown; tmpRect is reused for both ends.
        INodeLayout sourcePort = graph.getLayout(e.source());
        tmpRect.setFrame(sourcePort.getX(), sourcePort.getY(), sourcePort.getWidth(), sourcePort.getHeight());
        if (e.source().getGraph() == null && bounds.intersects(tmpRect)) {
          graph.unhide(e.source());
          currentlyRemovedNodes.add(e.source());
        }

        INodeLayout targetPort = graph.getLayout(e.target());
        tmpRect.setFrame(targetPort.getX(), targetPort.getY(), targetPort.getWidth(), targetPort.getHeight());
        if (e.target().getGraph() == null && bounds.intersects(tmpRect)) {
          graph.unhide(e.target());
          currentlyRemovedNodes.add(e.target());
        }
      }

    }
  }

  /**
   * Partitions all nodes, starting with a cut by x (ties broken by y), and returns the number of
   * partitions.
   */
  int partitionNodes(LayoutGraph graph, INodeMap partitionMap, int threshold) {
    Node[] nodes = graph.getNodeArray();
    NodeCoordinateComparator px = new NodeCoordinateComparator(graph, true);
    NodeCoordinateComparator py = new NodeCoordinateComparator(graph, false);
    return assignPartitionIndices(partitionMap, threshold, nodes, 0, nodes.length, px, py, true, 0);
  }

  /**
   * nodesPerGroup holds the next free partition index: a leaf range gets it and the method returns
   * the next one. For example, 500 nodes with threshold 200 are cut by x into 249 and 251 nodes,
   * then each by y into 124+125 and 125+126, giving indices 0 to 3 and returning 4.
   */
  int assignPartitionIndices(INodeMap partitionMap, int threshold, Node[] nodes, int start, int finish, Comparator<Object> px, Comparator<Object> py, boolean comparePx, int nodesPerGroup) {
    // One less than the range size, so a range of up to threshold nodes is a leaf; with 200, a
    // range of 200 stays whole.
    int nodeCount = finish - start - 1;
    if (nodeCount < threshold) {
      for (int i = start; i < finish; ++i) {
        partitionMap.setInt(nodes[i], nodesPerGroup);
      }
      ++nodesPerGroup;
    } else {
      Comparator<Object> comp = comparePx ? px : py;
      // sort nodes per x and y and divide in half
      Comparators.sort(nodes, start, finish, comp);
      // if x was compared in the last iteration now y has to be compared
      nodesPerGroup = assignPartitionIndices(partitionMap, threshold, nodes, start, start + nodeCount / 2, px, py, !comparePx, nodesPerGroup);
      // Numbering continues from the index the first half returned, so indices stay contiguous in
      // recursion order.
      nodesPerGroup = assignPartitionIndices(partitionMap, threshold, nodes, start + nodeCount / 2, finish, px, py, !comparePx, nodesPerGroup);
    }
    return nodesPerGroup;
  }

  /**
   * Mean of widths and heights over all nodes; nodes of 30×10 and 50×30 give (40+80)/4 = 30, and
   * an empty graph gives 0.
   */
  double averageNodeSize(LayoutGraph graph) {
    if (graph.isEmpty()) {
      return 0.0;
    }

    double size = 0.0;
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      size += graph.getWidth(cursor.node()) + graph.getHeight(cursor.node());
    }
    return size / (2.0 * graph.nodeCount());
  }

  /**
   * Returns the grid set with the fewest rectangles across several cell widths, or null if the set
   * at the average node size is empty. Widths are halved while above 10 and doubled while below
   * 1000, so from 30 it tries 15, then 60, 120, 240, 480 and 960; on a tie the width tried first
   * is kept.
   */
  Set<Object> findBestGridSet(LayoutGraph graph, IDataProvider partitions) {
    double currentGridWidth = averageNodeSize(graph);
    // get a boolean node map where the end nodes of edges between partitions are set to true
    INodeMap hokeyPokeyMap = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (partitions.getInt(e.source()) != partitions.getInt(e.target())) {
        hokeyPokeyMap.setBool(e.source(), true);
        hokeyPokeyMap.setBool(e.target(), true);
      }
    }

    // get the grid rectangles
    Set paintRects = buildGridRectangles(graph, hokeyPokeyMap, currentGridWidth);
    if (paintRects == null) {
      return null;
    }

    double bestGridWidth = currentGridWidth;
    double bestGridSize = paintRects.size();

    // try finer grids
    for (double iterationWidth = currentGridWidth / 2.0; iterationWidth > 10.0; iterationWidth /= 2.0) {
      Set gridRects = buildGridRectangles(graph, hokeyPokeyMap, iterationWidth);
      if (gridRects != null && gridRects.size() < bestGridSize) {
        bestGridWidth = iterationWidth;
        bestGridSize = gridRects.size();
      }
    }
    // try coarser grids
    for (double iterationWidth = currentGridWidth * 2.0; iterationWidth < 1000.0; iterationWidth *= 2.0) {
      Set gridRects = buildGridRectangles(graph, hokeyPokeyMap, iterationWidth);
      if (gridRects != null && gridRects.size() < bestGridSize) {
        bestGridWidth = iterationWidth;
        bestGridSize = gridRects.size();
      }
    }

    // Rebuilt because the candidate sets were not kept.
    return buildGridRectangles(graph, hokeyPokeyMap, bestGridWidth);
  }

  /**
   * Cells overlapped by marked nodes form a model set, and the returned set holds the cells of
   * unmarked nodes, or an unmarked node's own bounds once it reaches a model cell. It returns null
   * when that set is empty; otherwise touching rectangles are merged into rows, then columns.
   */
  Set<Object> buildGridRectangles(LayoutGraph graph, IDataProvider boolNodeMap, double paintGridWidth) {
    Set paintGridRects = new HashSet();
    Set modelGridRects = new HashSet();
    Rectangle2D r = new Rectangle2D();
    double x = 0, y = 0, w = 0, h = 0;
    // for each marked node mark the rectangle grids into which the node enters
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (boolNodeMap.getBool(node)) {
        x = graph.getX(node);
        y = graph.getY(node);
        w = graph.getWidth(node);
        h = graph.getHeight(node);
        // Snaps down to the grid by flooring, so for x = 25 and width 10 the first cell
        // starts at 20. Negative coordinates snap down as well, for example -5 becomes
        // -10.
        double x1 = Math.floor(x / paintGridWidth) * paintGridWidth;
        // The walk continues while a cell's left edge lies before x + w, so the node at 25 with
        // width 10 and cell width 20 covers only the cell at 20.
        for (; x1 < x + w; x1 += paintGridWidth) {
          double y1 = Math.floor(y / paintGridWidth) * paintGridWidth;
          for (; y1 < y + h; y1 += paintGridWidth) {
            r.setFrame(x1, y1, paintGridWidth, paintGridWidth);
            if (!modelGridRects.contains(r)) {
              modelGridRects.add(r.getBounds2D());
            }
          }
        }

      }
    }

    // for each unmarked node add its grid cells, or its own bounds as soon as it enters a marked cell
    nodeLoop:
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (!boolNodeMap.getBool(node)) {
        x = graph.getX(node);
        y = graph.getY(node);
        w = graph.getWidth(node);
        h = graph.getHeight(node);
        double x1 = Math.floor(x / paintGridWidth) * paintGridWidth;
        for (; x1 < x + w; x1 += paintGridWidth) {
          double y1 = Math.floor(y / paintGridWidth) * paintGridWidth;
          for (; y1 < y + h; y1 += paintGridWidth) {
            r.setFrame(x1, y1, paintGridWidth, paintGridWidth);
            // At the first cell shared with a marked node, the node's exact bounds are added and
            // its remaining cells skipped; any cells added for it before that stay.
            if (modelGridRects.contains(r)) {
              r.setFrame(x, y, w, h);
              paintGridRects.add(r.getBounds2D());
              continue nodeLoop;
            } else if (!paintGridRects.contains(r)) {
              paintGridRects.add(r.getBounds2D());
            }
          }
        }
      }
    }

    if (paintGridRects.isEmpty()) {
      return null;
    }

    Rectangle2D[] rects = (Rectangle2D[]) paintGridRects.toArray(new Rectangle2D[paintGridRects.size()]);
    // Ordering by y, then x puts the cells of a row next to each other, so runs merge:
    // (0,0,20,20), (20,0,20,20) and (40,0,20,20) become (0,0,60,20).
    Comparators.sort(rects, new RectangleYXComparator());

    Rectangle2D lastRect = rects[0];
    for (int i = 1; i < rects.length; i++) {
      Rectangle2D rect = rects[i];
      if (lastRect.getMaxX() == rect.getMinX() && lastRect.getMinY() == rect.getMinY() && lastRect.getMaxY() == rect.getMaxY()) {
        // lastRect leaves the set before its frame grows and rejoins afterwards, and the next rect
        // is compared with the grown one.
        paintGridRects.remove(lastRect);
        paintGridRects.remove(rect);
        lastRect.setFrame(lastRect.x, lastRect.y, lastRect.width + rect.width, lastRect.height);
        paintGridRects.add(lastRect);
      } else {
        lastRect = rect;
      }
    }
    rects = (Rectangle2D[]) paintGridRects.toArray(new Rectangle2D[paintGridRects.size()]);
    // Column order merges vertically touching rectangles with the same x range, so (0,0,60,20) and
    // (0,20,60,20) become (0,0,60,40).
    Comparators.sort(rects, new RectangleXYComparator());
    lastRect = rects[0];

    for (int i = 1; i < rects.length; i++) {
      Rectangle2D rect = rects[i];
      if (lastRect.getMaxY() == rect.getMinY() && lastRect.getMinX() == rect.getMinX() && lastRect.getMaxX() == rect.getMaxX()) {
        paintGridRects.remove(lastRect);
        paintGridRects.remove(rect);
        lastRect.setFrame(lastRect.x, lastRect.y, lastRect.width, lastRect.height + rect.height);
        paintGridRects.add(lastRect);
      } else {
        lastRect = rect;
      }
    }

    return paintGridRects;
  }


  /**
   * True only in ROUTE_ALL_EDGES scope when nodes plus edges reach the threshold; with 1000, 600
   * nodes and 400 edges partition, but 600 and 399 do not.
   */
  boolean needsPartitioning(LayoutGraph graph, OrthogonalEdgeRouter2 router) {
    if ((byte) router.getScope().value() != (byte) Scope.ROUTE_ALL_EDGES.value()) {
      return false;
    }
    if (graph.nodeCount() + graph.edgeCount() < getThreshold()) {
      return false;
    }
    return true;
  }

  /**
   * Orders rectangles by y, then x, for the horizontal merge pass.
   */
  static private final class RectangleYXComparator implements Comparator<Object> {
    @Override
    public final int compare(Object first, Object second) {
      Rectangle2D r1 = (Rectangle2D) first;
      Rectangle2D r2 = (Rectangle2D) second;

      int c = Comparators.compare(r1.y, r2.y);
      if (c != 0) {
        return c;
      } else {
        return Comparators.compare(r1.x, r2.x);
      }
    }
  }

  /**
   * Orders rectangles by x, then y, for the vertical merge pass.
   */
  static private final class RectangleXYComparator implements Comparator<Object> {
    @Override
    public final int compare(Object a0, Object a1) {
      Rectangle2D r1 = (Rectangle2D) a0;
      Rectangle2D r2 = (Rectangle2D) a1;

      int c = Comparators.compare(r1.x, r2.x);
      if (c != 0) {
        return c;
      } else {
        return Comparators.compare(r1.y, r2.y);
      }
    }
  }

  /**
   * Compares nodes by x, then y when horizontal, and by y, then x otherwise, reading coordinates
   * from the graph on every call.
   */
  static class NodeCoordinateComparator implements Comparator<Object> {
    LayoutGraph graph;
    boolean horizontal;

    NodeCoordinateComparator(LayoutGraph graph, boolean h) {
      this.graph = graph;
      this.horizontal = h;
    }

    @Override
    public int compare(Object a0, Object a1) {
      int v = horizontal ? Comparators.compare(graph.getX((Node) a0), graph.getX((Node) a1)) :
              Comparators.compare(graph.getY((Node) a0), graph.getY((Node) a1));
      if (v != 0) {
        return v;
      }
      return !horizontal ? Comparators.compare(graph.getX((Node) a0), graph.getX((Node) a1)) :
              Comparators.compare(graph.getY((Node) a0), graph.getY((Node) a1));
    }
  }
}
