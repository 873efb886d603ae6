/*
 * Routes a large graph's edges in two passes around an orthogonal edge router found among the core
 * layouter's stages. Nodes are split into spatial clusters, and edges joining different clusters
 * (cross edges) are routed first on their own. In that pass only their end nodes stay visible, and
 * all other nodes are replaced by grid-aligned rectangle nodes. Then each cluster is shown with
 * nearby cross edges, and the router, switched to selected edges, routes the remaining edges. The
 * router's sphere and selection provider are restored afterwards; below the threshold, or when not
 * routing all edges, the core layouter runs once.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PatchRouterStage extends AbstractLayoutStage {

   private static final boolean debug = false;
   /**
    * Compared with node count plus edge count; the default of 1000 also gives a starting partition
    * size of 250 in doLayout.
    */
   private int activationThreshold = 1000;

   /** Creates a new instance of PatchRouterStage */
   public PatchRouterStage(ILayouter coreLayouter) {
      super();
      setCoreLayouter(coreLayouter);
   }

   public boolean canLayout(LayoutGraph graph) {
      // Patching adds no requirement of its own, so the core layouter alone decides.
      return getCoreLayouter().canLayout(graph);
   }

   /**
    * Gets the threshold value from which on the core layouter is called partition by
    * partition. The threshold is (number of nodes + number of edges).
    */
   public int getActivationThreshold() {
      return activationThreshold;
   }

   /**
    * Sets the threshold value from which on the core layouter is called partition by
    * partition. The threshold is (number of nodes + number of edges).
    */
   public void setActivationThreshold(int ActivationThreshold) {
      this.activationThreshold = ActivationThreshold;
   }


   public void doLayout(LayoutGraph graph) {
      // The router is looked up before the applicability check, so a chain without one fails even
      // for small graphs.
      OrthogonalEdgeRouter er = findOrthogonalRouter();

      if (er == null) {
         throw new IllegalStateException(
                 "No OrthogonalEdgeRouter in coreLayouter");
      }



      if (!isPatchingApplicable(graph, er)) {
         getCoreLayouter().doLayout(graph);
         return;
      }

      //supplementary data structures
      INodeMap nodeClusters = graph.createNodeMap();
      // Best patch count so far; starting at the maximum lets the first trial that yields any
      // patches win.
      int tmppartitions = Integer.MAX_VALUE;
      int maxpartitions = 0;
      // Until the search ends, this variable holds a partition size (nodes per cluster), not a
      // count.
      maxpartitions = getActivationThreshold();
      maxpartitions /= 4;
      maxpartitions = Math.min(maxpartitions, 200);
      maxpartitions = Math.max(maxpartitions, 2);
      int computedSplit = maxpartitions;
      // Tries partition sizes from min(threshold/4, 200), but at least 2, upward, doubling while at
      // most max(that start, 2000); e.g. a threshold of 1000 tries 250, 500, 1000 and 2000. The
      // last size that strictly reduced the patch count while its average partition size stayed
      // below the best patch count so far wins.
      for (; maxpartitions <= Math.max(computedSplit, 2000); maxpartitions *= 2) {
         int maxrealpartitions;
         int maxrealpartitionsize;
         // Each trial rewrites the cluster ids in nodeClusters, and computePatches reads those
         // ids, so patches match the current size; the count is at least 1, so the division is
         // defined.
         maxrealpartitions = computePartitionCount(graph, nodeClusters, maxpartitions);
         maxrealpartitionsize = graph.nodeCount() / maxrealpartitions;
         Set patches = computePatches(graph, nodeClusters);
         if (patches != null && patches.size() < tmppartitions
                 && maxrealpartitionsize < tmppartitions) {
            tmppartitions = patches.size();
            computedSplit = maxpartitions;
         }
      }
      // The map still holds the last trial's clusters, so the chosen size is partitioned again;
      // from here on the variable holds the number of partitions, which bounds the per-partition
      // loop.
      maxpartitions = computedSplit;
      maxpartitions = computePartitionCount(graph, nodeClusters, maxpartitions);
      Set patches = computePatches(graph, nodeClusters);


      //partition the graph
      //a) compute the cross edges
      INodeMap patches2OriginalNodes = graph.createNodeMap();
      IEdgeMap crossEdges = graph.createEdgeMap();
      EdgeList crossEdgesList = new EdgeList();
      NodeList tmpNodeList = new NodeList();
      // The end nodes of cross edges are the only original nodes kept for the coarse pass; the
      // list keeps the cross edges for the per-partition step.
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         if (nodeClusters.getInt(e.source()) != nodeClusters.getInt(e.target())) {
            crossEdges.setBool(e, true);
            crossEdgesList.add(e);
            patches2OriginalNodes.setBool(e.source(), true);
            patches2OriginalNodes.setBool(e.target(), true);
         }
      }
      //b) hide all but the cross edges
      GraphHider crossEdgesHider = new GraphHider(graph);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
         if (!crossEdges.getBool(ec.edge())) crossEdgesHider.hide(ec.edge());
      //c) hide all the uneeded nodes
      GraphHider nodesHider = new GraphHider(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
         if (!patches2OriginalNodes.getBool(nc.node())) nodesHider.hide(nc.node());

      //replace original nodes with rectangles
      List patchNodes = null;
      // Each patch becomes a temporary node with the rectangle's size and position, so the core
      // layouter sees the areas of hidden nodes as occupied while routing cross edges.
      if (patches != null) {
         patchNodes = new ArrayList(patches.size());
         for (Iterator it = patches.iterator(); it.hasNext();) {
            Rectangle2D nc = (Rectangle2D) it.next();
            Node n = graph.createNode();
            patchNodes.add(n);
            graph.setSize(n, nc.getWidth(), nc.getHeight());
            graph.setLocation(n, nc.getX(), nc.getY());
         }
      }

      //lay the coarser graph
      getCoreLayouter().doLayout(graph);

      //remove the patches from the graph
      if (patchNodes != null) {
         for (Iterator it = patchNodes.iterator(); it.hasNext();) {
            Node n = (Node) it.next();
            graph.removeNode(n);
         }
      }

      //unhide all the nodes and edges
      nodesHider.unhideAll();
      crossEdgesHider.unhideAll();

      //sort out the selected edges
      byte oldSphere = (byte) er.getSphereOfAction().value();
      Object oldDPkey = er.getSelectedEdgesDpKey();
      IDataProvider oldSelected = graph.getDataProvider(oldDPkey);
      er.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
      // The negated cross edge map reports true for every edge inside a cluster and false for
      // cross edges, so only the non-cross edges count as selected.
      graph.addDataProvider(oldDPkey, DataProviders.createNegatedDataProvider(crossEdges));

      // Partitions are the cluster ids in nodeClusters; after hideAll each iteration shows one
      // partition, lays it out and hides it again.
      GraphPartitionManager partitionManager = new GraphPartitionManager(graph, nodeClusters);
      partitionManager.hideAll();

      NodeList partitionHiddenNodes = new NodeList();
      EdgeList partitionHiddenEdges = new EdgeList();

      // Ids run from 0 to the partition count minus one, as handed out by
      // assignPartitionsRecursive.
      for (int i = 0; i < maxpartitions; i++) {
         Integer part = i;
         partitionManager.unhidePartition(part);
         // The lists record what this step unhides so it is hidden again before the partition
         // itself.
         unhidePartitionElements(partitionHiddenEdges, partitionHiddenNodes, crossEdgesList, graph);
         getCoreLayouter().doLayout(graph);
         hideListedElements(partitionHiddenEdges, partitionHiddenNodes, graph);
         partitionManager.hidePartition(part);
      }
      partitionManager.unhideAll();

      //restore the old selection key
      if (oldSelected != null){
        graph.addDataProvider(oldDPkey, oldSelected);
      }
      else {
         graph.removeDataProvider(oldDPkey);
      }

      //restore the old sphere of action
      er.setSphereOfAction(SphereOfAction.fromOrdinal(oldSphere));

      //dispose no longer required maps
      graph.disposeEdgeMap(crossEdges);
      graph.disposeNodeMap(patches2OriginalNodes);
      graph.disposeNodeMap(nodeClusters);
   }

   /**
    * Walks the chain through each stage's core layouter and returns the first stage that is an
    * OrthogonalEdgeRouter; returns null once the chain reaches a layouter that is not a stage.
    */
   OrthogonalEdgeRouter findOrthogonalRouter() {
      //look at the stages
      ILayouter internal = getCoreLayouter();
      while (internal instanceof ILayoutStage) {
         if (internal instanceof OrthogonalEdgeRouter)
            return (OrthogonalEdgeRouter) internal;
         internal = ((ILayoutStage) internal).getCoreLayouter();
      }
      //no router found among the stages
      return null;
   }

   /**
    * Edges are popped and hidden before nodes, while their end nodes are still present; both lists
    * end empty, ready for the next partition.
    */
   void hideListedElements(EdgeList edgesToHide, NodeList toHide,
           LayoutGraph g) {
      while (!edgesToHide.isEmpty())
         g.hide(edgesToHide.popEdge());
      while (!toHide.isEmpty())
         g.hide(toHide.popNode());
   }

   /**
    * Runs right after one partition is unhidden, so the visible nodes' bounding box covers that
    * partition; it is widened by 10 on each side, e.g. a 100x50 box at (0,0) becomes 120x70 at
    * (-10,-10).
    */
   void unhidePartitionElements(EdgeList partitionHiddenEdges, NodeList partitionHiddenNodes, EdgeList edgesList, LayoutGraph graph) {
      Rectangle2D mybox = new Rectangle2D.Double();
      // Both lists are cleared so they hold only what this call unhides.
      partitionHiddenEdges.clear();
      partitionHiddenNodes.clear();

      //compute the partition bounding box
      Rectangle2D bounds = LayoutTool.getBoundingBox(graph, graph.getNodeCursor());
      bounds.setFrame(bounds.getX() - 10, bounds.getY() - 10,
              bounds.getWidth() + 20, bounds.getHeight() + 20);

      //unhide the edges
      for (IEdgeCursor it0 = edgesList.edges(); it0.ok(); it0.next()) {
         Edge e = it0.edge();
         boolean found = false;
         // The first path point inside the box is enough; found stops the scan so the edge and its
         // ends are unhidden once.
         for (ICursor it3 = graph.getPathList(e).cursor(); it3.ok() && !found; it3.next()) {
            YPoint yp = (YPoint) it3.current();
            if (bounds.contains(yp.x, yp.y)) {
               found = true;
               partitionHiddenEdges.add(e);

               //make sure that no portions of the graph remain hidden
               if (e.source().getGraph() == null) {
                  graph.unhide(e.source());
                  partitionHiddenNodes.add(e.source());
               }

               if (e.target().getGraph() == null) {
                  graph.unhide(e.target());
                  partitionHiddenNodes.add(e.target());
               }

               graph.unhide(e);
            }
         }
         //unhide end nodes that overlap the partition box
         INodeLayout inl = graph.getLayout(e.source());
         mybox.setFrame(inl.getX(), inl.getY(), inl.getWidth(), inl.getHeight());
         if (e.source().getGraph() == null && bounds.intersects(mybox)) {
            graph.unhide(e.source());
            partitionHiddenNodes.add(e.source());
         }
         inl = graph.getLayout(e.target());
         mybox.setFrame(inl.getX(), inl.getY(), inl.getWidth(), inl.getHeight());
         if (e.target().getGraph() == null && bounds.intersects(mybox)) {
            graph.unhide(e.target());
            partitionHiddenNodes.add(e.target());
         }
      }
   }

   /**
    * Fills nodeClusters with one cluster id per node and returns how many ids were used; the
    * result is at least 1, even for an empty graph.
    */
   int computePartitionCount(LayoutGraph graph, INodeMap nodeClusters, int partitionSize) {
      Node[] nodes = graph.getNodeArray();
      NodeCoordinateComparator xComparator = new NodeCoordinateComparator(graph, true);
      NodeCoordinateComparator yComparator = new NodeCoordinateComparator(graph, false);

      return assignPartitionsRecursive(nodeClusters, partitionSize, nodes, 0, nodes.length, xComparator, yComparator, true, 0);
   }

   /**
    * Like a k-d tree, a range [first, last) of more than partitionSize nodes is sorted on the
    * current axis and split at first + treeOffset/2, alternating between x and y. A leaf gets
    * recursionLevel as its id and returns the next free id. E.g. 10 nodes with size 4 split 4|6;
    * the 4 get id 0, the 6 split 2|4 into ids 1 and 2, and 3 is returned.
    */
   int assignPartitionsRecursive(INodeMap nodeClusters, int partitionSize, Node[] nodes, int first, int last, Comparator xComparator, Comparator yComparator, boolean onXAxis, int recursionLevel) {
      int treeOffset = (last - first) - 1;
      if (treeOffset < partitionSize) {
         for (int i = first; i < last; i++) {
            nodeClusters.setInt(nodes[i], recursionLevel);
         }
         recursionLevel++;
      } else {
         // Only this range of the shared array is sorted, so each half keeps its nodes contiguous
         // for the next level.
         Comparators.sort(nodes, first, last, onXAxis ? xComparator : yComparator);
         //split more below
         int returnLevel = assignPartitionsRecursive(nodeClusters, partitionSize, nodes,
                 first, first + (treeOffset / 2), xComparator, yComparator, !onXAxis,
                 recursionLevel);

         //split more above
         recursionLevel = assignPartitionsRecursive(nodeClusters, partitionSize, nodes,
                 first + (treeOffset / 2), last, xComparator, yComparator, !onXAxis,
                 returnLevel);
      }
      return recursionLevel;
   }

   /**
    * Averages all widths and heights together, e.g. nodes 30x10 and 50x30 give (30+10+50+30)/4 =
    * 30; an empty graph gives 0.
    */
   double averageNodeSize(LayoutGraph graph) {
      double v = 0;
      if (graph.isEmpty()) return 0;
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         v += graph.getWidth(nc.node());
         v += graph.getHeight(nc.node());
      }
      return v / (graph.nodeCount() * 2);
   }

   /**
    * Marks end nodes of cross-cluster edges as critical, then tries grid sizes around the average
    * node size and keeps the one with the fewest patches. Halving stops at 10 or below and
    * doubling at 1000 or above, so an average of 30 tries 30, 15, 60, 120, 240, 480 and 960. Ties
    * keep the earlier size since only strictly fewer patches win. Returns null when the first grid
    * yields no patches.
    */
   Set computePatches(LayoutGraph graph, IDataProvider nodeMap) {
      double initialGridSize = averageNodeSize(graph);
      // Backed by a fresh boolean array, so nodes that are not marked read as false
      // (non-critical).
      INodeMap nodes2patches = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
      IEdgeCursor ec = graph.getEdgeCursor();
      for (; ec.ok(); ec.next()) {
         Edge e = ec.edge();
         if (nodeMap.getInt(e.source()) != nodeMap.getInt(e.target())) {
            nodes2patches.setBool(e.source(), true);
            nodes2patches.setBool(e.target(), true);
         }
      }


      Set bestPatch = createGridPatches(graph, nodes2patches, initialGridSize);
      if (bestPatch == null) return null;
      double bestGridSize = initialGridSize;
      double mp_size = bestPatch.size();
      //search for a better (smaller) patching around the initial replacing size
      for (double tmpgidsize = initialGridSize / 2; tmpgidsize > 10; tmpgidsize /= 2) {
         Set tmpPatch = createGridPatches(graph, nodes2patches, tmpgidsize);
         if (tmpPatch != null && tmpPatch.size() < mp_size) {
            mp_size = tmpPatch.size();
            bestGridSize = tmpgidsize;
         }
      }
      for (double tmpgidsize = initialGridSize * 2; tmpgidsize < 1000; tmpgidsize *= 2) {
         Set tmpPatch = createGridPatches(graph, nodes2patches, tmpgidsize);
         if (tmpPatch != null && tmpPatch.size() < mp_size) {
            mp_size = tmpPatch.size();
            bestGridSize = tmpgidsize;
         }
      }
      // Patches are built again at the winning size because the trial sets are not kept.
      return createGridPatches(graph, nodes2patches, bestGridSize);
   }


   /**
    * Grid cells covered by critical nodes are collected first. Each cell covered by a non-critical
    * node then becomes a patch, but a node touching a used cell adds its own bounds and stops its
    * scan. Touching patches are then merged along rows, then along columns. Returns null if no
    * patch results.
    */
   Set createGridPatches(LayoutGraph graph, IDataProvider nodes2patches, double gridSize) {
      Set patches = new HashSet();
      Set usedPatches = new HashSet();

      // One mutable rectangle is reset to each cell's frame and used as the lookup key.
      Rectangle2D.Double r = new Rectangle2D.Double();
      //fill all the grid cells with nodes' coordinates
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         Node n = nc.node();
         boolean isCritical =  nodes2patches.getBool(n);
         if (!isCritical) continue;
         double x = graph.getX(n);
         double y = graph.getY(n);
         double w = graph.getWidth(n);
         double h = graph.getHeight(n);
         // Flooring snaps down also for negative x; e.g. x=-5 with grid 10 starts at -10.
         double tmp_x = Math.floor(x / gridSize) * gridSize; //snap to the grid
         // Columns start at the snapped x and run while they begin left of the node's right edge;
         // e.g. x=25, width 30, grid 20 visits columns at 20 and 40.
         for (; tmp_x < x + w; tmp_x += gridSize) {
            double tmp_y = Math.floor(y / gridSize) * gridSize; //snap to the grid
            while (tmp_y < y + h) {
               r.setFrame(tmp_x, tmp_y, gridSize, gridSize);
               if (!usedPatches.contains(r)) usedPatches.add(r.getBounds2D());
               tmp_y += gridSize;
            }
         }
      }
      //scan and detect the patches
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         Node n = nc.node();

         boolean isCritical =  nodes2patches.getBool(n);
         if (isCritical) continue;
         double x = graph.getX(n);
         double y = graph.getY(n);
         double w = graph.getWidth(n);
         double h = graph.getHeight(n);
         double tmp_x = Math.floor(x / gridSize) * gridSize; //snap to the grid
         cells:
         for (; tmp_x < x + w; tmp_x += gridSize) {
            double tmp_y = Math.floor(y / gridSize) * gridSize; //snap to the grid
            while (tmp_y < y + h) {
               r.setFrame(tmp_x, tmp_y, gridSize, gridSize);
               // Cells added for this node before the hit stay in the set; only its remaining
               // cells are skipped.
               if (usedPatches.contains(r)) {
                  //the node overlaps a used cell: keep the node's own bounds as patch
                  r.setFrame(x, y, w, h);
                  patches.add(r.getBounds2D());
                  break cells;
               } else {
                  if (!patches.contains(r)) patches.add(r.getBounds2D());
               }
               tmp_y += gridSize;
            }
         }
      }
      // Returning here also keeps the rectArray[0] accesses below from running on an empty array.
      if (patches.isEmpty()) return null;
      //compact them horizontally
      Rectangle2D.Double previousRect, nextRect;
      Rectangle2D.Double[] rectArray = (Rectangle2D.Double[]) patches.toArray(new Rectangle2D.Double[patches.size()]);
      Comparators.sort(rectArray, new RectangleYXComparator());
      previousRect = rectArray[0];
      for (int i = 1; i < rectArray.length; i++) {
         nextRect = rectArray[i];
         // Sorted by y then x, horizontally adjacent cells in the same row follow one another, so
         // runs of equal height merge into one wider rectangle.
         if (previousRect.getMaxX() == nextRect.getMinX()
                 && previousRect.getMinY() == nextRect.getMinY()
                 && previousRect.getMaxY() == nextRect.getMaxY()) {
            // Both rectangles leave the set before previousRect is resized and added back.
            // previousRect stays current, so a whole run, e.g. 20-wide cells at x 0, 20 and 40,
            // ends as one rectangle of width 60.
            patches.remove(previousRect);
            patches.remove(nextRect);
            previousRect.setFrame(previousRect.getX(), previousRect.getY(),
                    previousRect.getWidth() + nextRect.getWidth(), previousRect.getHeight());
            patches.add(previousRect);
         } else
            previousRect = nextRect;
      }
      //compact them vertically
      rectArray = (Rectangle2D.Double[]) patches.toArray(new Rectangle2D.Double[patches.size()]);
      // Sorted by x then y, rectangles of one column that touch vertically become neighbours; e.g.
      // two 60x20 rectangles at y 0 and 20 with equal x range become one 60x40.
      Comparators.sort(rectArray, new RectangleXYComparator());
      previousRect = rectArray[0];
      for (int i = 1; i < rectArray.length; i++) {
         nextRect = rectArray[i];
         if (previousRect.getMaxY() == nextRect.getMinY()
                 && previousRect.getMinX() == nextRect.getMinX()
                 && previousRect.getMaxX() == nextRect.getMaxX()) {
            patches.remove(previousRect);
            patches.remove(nextRect);
            previousRect.setFrame(previousRect.getX(), previousRect.getY(),
                    previousRect.getWidth(), previousRect.getHeight()
                    + nextRect.getHeight());
            patches.add(previousRect);
         } else
            previousRect = nextRect;
      }

      return patches;
   }


   /**
    * Patching runs only when the router routes all edges and nodes plus edges reach the threshold;
    * with 1000, 600 nodes and 400 edges qualify, 600 and 399 do not.
    */
   boolean isPatchingApplicable(LayoutGraph graph, OrthogonalEdgeRouter er){
      if ((byte) er.getSphereOfAction().value()
         != (byte) SphereOfAction.ROUTE_ALL_EDGES.value()) return false;
      if (graph.nodeCount() + graph.edgeCount() < getActivationThreshold()) return false;
      return true;
   }

   /**
    * A comparator that sorts nodes by one coordinate, then by the other
    */
   static class NodeCoordinateComparator implements Comparator {

      public LayoutGraph graph;
      public boolean sortByX;

      public NodeCoordinateComparator(LayoutGraph graph, boolean sortByX) {
         this.graph = graph;
         this.sortByX = sortByX;
      }

      /**
       * Orders on the chosen axis and breaks ties by the other axis; nodes with equal x and y
       * compare as 0.
       */
      public int compare(Object obj, Object obj1) {
         int val;
         if (sortByX)
            val = Comparators.compare(graph.getX((Node) obj), graph.getX((Node) obj1));
         else
            val = Comparators.compare(graph.getY((Node) obj), graph.getY((Node) obj1));
         if (val != 0) return val;
         if (!sortByX)
            return Comparators.compare(graph.getX((Node) obj), graph.getX((Node) obj1));
         else
            return Comparators.compare(graph.getY((Node) obj), graph.getY((Node) obj1));
      }
   }

   private final static class RectangleXYComparator implements Comparator {

      public final int compare(Object o1, Object o2) {
         Rectangle2D.Double r1 = (Rectangle2D.Double) o1;
         Rectangle2D.Double r2 = (Rectangle2D.Double) o2;
         // Orders by x, then y; used for the vertical merge.
         int val = Comparators.compare(r1.getX(), r2.getX());
         if (val != 0) return val;
         return Comparators.compare(r1.getY(), r2.getY());
      }
   }

   private final static class RectangleYXComparator implements Comparator {

      public final int compare(Object o1, Object o2) {
         Rectangle2D.Double r1 = (Rectangle2D.Double) o1;
         Rectangle2D.Double r2 = (Rectangle2D.Double) o2;
         // Orders by y, then x, which puts the cells of one row next to each other for the
         // horizontal merge.
         int val = Comparators.compare(r1.getY(), r2.getY());
         if (val != 0) return val;
         return Comparators.compare(r1.getX(), r2.getX());
      }
   }
}
