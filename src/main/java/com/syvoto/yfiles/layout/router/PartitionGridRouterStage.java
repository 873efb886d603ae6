package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.incremental.ColumnDescriptor;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionCellId;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionGrid;
import com.syvoto.yfiles.layout.hierarchic.incremental.RowDescriptor;

import java.util.HashMap;

/**
 * Layout stage for an {@link OrthogonalEdgeRouter} in the core layout algorithm that places temporary
 * marker nodes and edges around and along the partition grid before routing.
 */
public class PartitionGridRouterStage extends AbstractLayoutStage {

  /**
   * Instantiates a new instance w/o a core layout algorithm.
   */
  public PartitionGridRouterStage() {
  }

  /**
   * Instantiates a new instance with the given core layout algorithm.
   *
   * @param coreLayouter the core layout algorithm.
   */
  public PartitionGridRouterStage(ILayouter coreLayouter) {
    super(coreLayouter);
  }


  /**
   * Checks whether this layouter can layout the given graph. This method runs the layout with a probe in place of
   * the core layouter and checks if the core layouter can layout the graph with the temporary grid markers inserted.
   */
  public boolean canLayout(LayoutGraph layoutGraph) {
    // check if there is a coreLayouter to pass graph to
    if ( getCoreLayouter() == null) {
      // Without a core layouter, this stage accepts every graph.
      return true;
    }

    // The probe inserts itself as this stage's core layouter, so the doLayout call below reaches
    // the probe instead of the real core layouter.
    LayouterProbeStage router = new LayouterProbeStage(this);
    // This runs the full marker setup and cleanup, but the probe only records whether the original
    // core layouter accepts the graph with the markers in place. This call must come after the
    // probe is built and before router.canLayout, which restores the original core layouter.
    doLayout( layoutGraph );
    return router.canLayout( layoutGraph );
  }

  private Node createMarkerNode(YPoint position,
                                double width,
                                double height,
                                INodeMap markers,
                                LayoutGraph graph) {
    final Node node = graph.createNode();
    markers.setBool( node, true );
    graph.setSize( node, width, height );
    graph.setLocation( node, position );
    return node;
  }

  private Node getOrCreateNode(YPoint position,
                               HashMap spannedGridVertices,
                               double width,
                               double height,
                               INodeMap markers,
                               LayoutGraph graph) {
    // don't create double nodes at the same location
    final Object spannedGridNode = spannedGridVertices.get( position );
    // do we already have a vertex for this grid point ?
    if (spannedGridNode != null) {
      // Adjacent columns or rows share a border coordinate, so this lookup keeps one vertex per
      // grid point.
      return (Node) spannedGridNode;
    }
    // create representative node for partition grid point
    Node node = graph.createNode();
    markers.setBool( node, true );
    graph.setSize( node, width, height );
    // Grid-point nodes are centered on the point, unlike the frame markers, which are placed by
    // their top-left corner.
    graph.setCenter( node, position.getX(), position.getY() );
    spannedGridVertices.put( position, node );
    return node;
  }

  /**
   * The actual implementation of the layout algorithm.
   * @param layoutGraph The graph laying out.
   */
  public void doLayout(LayoutGraph layoutGraph) {
    // access partition grid
    OrthogonalEdgeRouter orthogonalEdgeRouter = findOrthogonalRouter();
    PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid( layoutGraph );
    // Markers are only added when there is both a partition grid and an OrthogonalEdgeRouter in
    // the stack. Otherwise the graph goes straight to the core layouter.
    if ( partitionGrid != null && orthogonalEdgeRouter != null) {
      final INodeMap markers = layoutGraph.createNodeMap();
      // These sentinels are replaced by the first column or row, which yields the bounding box of
      // the grid's original geometry.
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      {
        for (ICursor cr = partitionGrid.getColumns().cursor(); cr.ok(); cr.next()) {
          ColumnDescriptor columnDescriptor = (ColumnDescriptor) cr.current();
          minX = Math.min( minX, columnDescriptor.getOriginalPosition() );
          maxX = Math.max( maxX, columnDescriptor.getOriginalPosition() + columnDescriptor.getOriginalWidth() );
        }
        for (ICursor cr = partitionGrid.getRows().cursor(); cr.ok(); cr.next()) {
          RowDescriptor rowDescriptor = (RowDescriptor) cr.current();
          minY = Math.min( minY, rowDescriptor.getOriginalPosition() );
          maxY = Math.max( maxY, rowDescriptor.getOriginalPosition() + rowDescriptor.getOriginalHeight() );
        }
      }


      // To prevent edges from being routed outside the area of the grid, add some markers.
      // Markers are added in a grid similar (congruent) to the partition grid

      double cellSize = orthogonalEdgeRouter.getMinimumDistance();
      // addIdx = -1 shifts the left and top markers one cellSize outward, while the right and
      // bottom markers start at maxX/maxY. Together they form a frame of thickness cellSize just
      // outside the grid. Example: x 0..300, y 0..200, cellSize 10 gives left (-10,0) 10x200,
      // right (300,0) 10x200, top (0,-10) 300x10 and bottom (0,200) 300x10. The corners stay
      // uncovered.
      final int addIdx = -1;
      final Node leftMarker = createMarkerNode( new YPoint( ( minX + addIdx * cellSize ), minY ), cellSize, ( maxY - minY ), markers, layoutGraph );
      final Node rightMarker = createMarkerNode( new YPoint( maxX, minY ), cellSize, ( maxY - minY ), markers, layoutGraph );
      final Node topMarker = createMarkerNode( new YPoint( minX, minY + addIdx * cellSize ), maxX - minX, cellSize, markers, layoutGraph );
      final Node bottomMarker = createMarkerNode( new YPoint( minX, maxY ), maxX - minX, cellSize, markers, layoutGraph );

      //create nodes at the grid points and edges along the column borders
      //so that it is possible to compute edge routes around them

      HashMap spannedGridVertices = new HashMap();

      boolean fin = false;
      {
        ICursor cr = partitionGrid.getColumns().cursor();
        for (; cr.ok(); cr.next()) {
          ColumnDescriptor columnDescriptor = (ColumnDescriptor) cr.current();

          Node cellTopLeft = getOrCreateNode( new YPoint( ( columnDescriptor.getOriginalPosition() ), minY ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellTopRight = getOrCreateNode( new YPoint( ( columnDescriptor.getOriginalPosition() + columnDescriptor.getOriginalWidth() ), minY ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellBottomLeft = getOrCreateNode( new YPoint( ( columnDescriptor.getOriginalPosition() ), maxY ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellBottomRight = getOrCreateNode( new YPoint( ( columnDescriptor.getOriginalPosition() + columnDescriptor.getOriginalWidth() ), maxY ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );

          // Top and bottom edges are unique per column, so they need no duplicate check. Side
          // edges are checked because neighbouring columns share a border.
          layoutGraph.createEdge( cellTopLeft, cellTopRight );
          layoutGraph.createEdge( cellBottomLeft, cellBottomRight );

          fin = layoutGraph.containsEdge( cellTopLeft, cellBottomLeft );
          if (!fin) {
            layoutGraph.createEdge( cellTopLeft, cellBottomLeft );
          }
          if ( !layoutGraph.containsEdge( cellTopRight, cellBottomRight ) ) {
            layoutGraph.createEdge( cellTopRight, cellBottomRight );
          }
        }
      }

      // add the row borders between the left and right side of the grid
      {
        ICursor cr = partitionGrid.getRows().cursor();
        for (; cr.ok(); cr.next()) {
          RowDescriptor rowDescriptor = (RowDescriptor) cr.current();


          // Row borders are drawn as full-width edges between the left and right sides of the
          // grid, at x = minX and x = maxX.
          Node cellTopLeft = getOrCreateNode( new YPoint( minX, ( rowDescriptor.getOriginalPosition() ) ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellTopRight = getOrCreateNode( new YPoint( maxX, ( rowDescriptor.getOriginalPosition() ) ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellBottomLeft = getOrCreateNode( new YPoint( minX, ( rowDescriptor.getOriginalPosition() + rowDescriptor.getOriginalHeight() ) ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );
          Node cellBottomRight = getOrCreateNode( new YPoint( maxX, ( rowDescriptor.getOriginalPosition() + rowDescriptor.getOriginalHeight() ) ), spannedGridVertices, cellSize, cellSize, markers, layoutGraph );

          if ( !layoutGraph.containsEdge( cellTopLeft, cellTopRight ) ) {
            layoutGraph.createEdge( cellTopLeft, cellTopRight );
          }
          if ( !layoutGraph.containsEdge( cellBottomLeft, cellBottomRight ) ) {
            layoutGraph.createEdge( cellBottomLeft, cellBottomRight );
          }
          if ( !layoutGraph.containsEdge( cellTopLeft, cellBottomLeft ) ) {
            layoutGraph.createEdge( cellTopLeft, cellBottomLeft );
          }
          if ( !layoutGraph.containsEdge( cellTopRight, cellBottomRight ) ) {
            layoutGraph.createEdge( cellTopRight, cellBottomRight );
          }
        }



        //hide the nodes in spanning partition cells
        GraphHider hider1 = new GraphHider( layoutGraph );
        NodeList spanningNodes = getSpanningNodes( layoutGraph );
        if ( !spanningNodes.isEmpty() ) {
          // Nodes in spanning partition cells take no part in the core layout. They are unhidden
          // again directly after it.
          hider1.hide( spanningNodes );
        }

        //run core layout algorithm on visible nodes


        //keep the original edge selection DP
        Object selectedEdgesDpKey = orthogonalEdgeRouter.getSelectedEdgesDpKey();
        IDataProvider originalEdgesDp = layoutGraph.getDataProvider( selectedEdgesDpKey );
        //the router's node selection
        IDataProvider nodesDp = layoutGraph.getDataProvider( orthogonalEdgeRouter.getSelectedNodesDpKey() );

        //store current sphere, since it will be modified
        byte sphereOfAction = (byte) orthogonalEdgeRouter.getSphereOfAction().value();

        IDataProvider grsSelection = new EdgeSelectionDataProvider( sphereOfAction, originalEdgesDp, nodesDp, markers );

        // route only the edges selected by the wrapping data provider

        orthogonalEdgeRouter.setSphereOfAction( SphereOfAction.ROUTE_SELECTED_EDGES );
        // Replaces the router's edge selection for the duration of the core layout. The original
        // provider is put back after removing the markers.
        layoutGraph.addDataProvider( selectedEdgesDpKey, grsSelection );

        getCoreLayouter().doLayout( layoutGraph );

        hider1.unhideAll();

        //remove all helper nodes
        {
          INodeCursor nodeCursor = layoutGraph.getNodeCursor();
          boolean markerNodesContained = false;
          for (; nodeCursor.ok(); nodeCursor.next()) {
            markerNodesContained = markers.getBool( nodeCursor.node() );
            if ( markerNodesContained ) {
              // Removing a marker node also drops the helper edges attached to it.
              layoutGraph.removeNode( nodeCursor.node() );
            }
          }
          orthogonalEdgeRouter.setSphereOfAction( SphereOfAction.fromOrdinal( sphereOfAction ) );
          layoutGraph.removeDataProvider( selectedEdgesDpKey );
          // If no provider was registered before, the key stays unregistered.
          if ( originalEdgesDp != null ) {
            layoutGraph.addDataProvider( selectedEdgesDpKey, originalEdgesDp );
          }
          // Disposed only after the removal loop, which still reads the map.
          layoutGraph.disposeNodeMap( markers );
        }

        //reset the computed geometry of columns and rows to the original values

        ColumnDescriptor columnDescriptor;
        for (ICursor crd = partitionGrid.getColumns().cursor(); crd.ok(); crd.next()) {
          columnDescriptor = (ColumnDescriptor) crd.current();
          // Computed geometry is set back to the original values that the markers were placed
          // from.
          columnDescriptor.setComputedPosition( columnDescriptor.getOriginalPosition() );
          columnDescriptor.setComputedWidth( columnDescriptor.getOriginalWidth() );
        }

        RowDescriptor rowDescriptor;
        for (ICursor rd = partitionGrid.getRows().cursor(); rd.ok(); rd.next()) {
          rowDescriptor = (RowDescriptor) rd.current();
          rowDescriptor.setComputedPosition( rowDescriptor.getOriginalPosition() );
          rowDescriptor.setComputedHeight( rowDescriptor.getOriginalHeight() );
        }
      }
    } else {
      getCoreLayouter().doLayout( layoutGraph );
    }
  }

  private NodeList getSpanningNodes(LayoutGraph layoutGraph) {
		// get partition ids
		NodeList spanningList = new NodeList();
		IDataProvider partitionIds = layoutGraph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
		// Spanning cells are only collected for grouped graphs that carry partition cell ids.
		if (GraphGrouping.isGrouped(layoutGraph) && partitionIds != null ) {
			// collect all nodes whose partition cell is spanning
			for ( final INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() ) {
				final PartitionCellId spanning = (PartitionCellId) partitionIds.get(nc.node());
				if ( spanning != null && spanning.isSpanning() ) {
					spanningList.add( nc.node() );
				}
			}
		}
		return spanningList;
	}

  /**
   * Examines the internal layout algorithm stack looking for an available OrthogonalEdgeRouter.
   *
   * @return the first OrthogonalEdgeRouter in the stack or <code>null</code> if there is none
   */
  OrthogonalEdgeRouter findOrthogonalRouter() {
    ILayouter layouter = getCoreLayouter();
    // Walks nested stages from the outermost core layouter inward. The search ends at the first
    // layouter that is not an ILayoutStage, or at null.
    while ( ( layouter instanceof ILayoutStage ) ) {
      if ( layouter instanceof OrthogonalEdgeRouter ) {
        return (OrthogonalEdgeRouter) layouter;
      }
      layouter = ( (ILayoutStage) layouter ).getCoreLayouter();
    }
    return null;
  }

  private static final class EdgeSelectionDataProvider extends DataProviderAdapter {

    private final byte sphereOfAction;
    private final INodeMap excludedNodes;
    private final IDataProvider selectedEdgesProvider;
    private final IDataProvider selectedNodesProvider;

    public EdgeSelectionDataProvider(byte sphereOfAction, IDataProvider selectedEdgesProvider, IDataProvider selectedNodesProvider, INodeMap excludedNodes) {
      this.sphereOfAction = sphereOfAction;
      this.selectedEdgesProvider = selectedEdgesProvider;
      this.selectedNodesProvider = selectedNodesProvider;
      this.excludedNodes = excludedNodes;
    }

    /**
     * Overwritten from {@link DataProviderAdapter}.
     */
    @Override
    public boolean getBool(Object dataHolder) {
      final Edge e = (Edge) dataHolder;

      // when routing selected edges, skip edges that are not selected
      if ( sphereOfAction == (byte) SphereOfAction.ROUTE_SELECTED_EDGES.value() ) {
        if ( !selectedEdgesProvider.getBool( e ) ) {
          return false;
        }
      }
      //edges at selected nodes need at least one selected endpoint
      if ( sphereOfAction == (byte) SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES.value() ) {
        final Node src = e.source();
        final Node tgt = e.target();
        // An edge is routed if at least one endpoint is selected.
        if ( !selectedNodesProvider.getBool( src ) && !selectedNodesProvider.getBool( tgt ) ) {
          return false;
        }
      } else {
        // otherwise skip edges that start at a marker node
        if (excludedNodes.getBool( e.source() )) {
          return false;
        }
      }
      return true;
    }
  }

  static class LayouterProbeStage extends AbstractLayoutStage {

    /**
     * Starts true and is only ever lowered in doLayout, so a probe whose doLayout never runs
     * reports true.
     */
    public boolean canLayoutResult = true;
    public ILayouter originalLayouter;
    public ILayoutStage wrappedStage;

    public LayouterProbeStage(ILayoutStage guard) {
      super();
      originalLayouter = guard.getCoreLayouter();
      wrappedStage = guard;
      setCoreLayouter( originalLayouter );
      // From here the guard stays rewired until canLayout is called on this probe, so every probe
      // must be queried exactly once.
      guard.setCoreLayouter( (ILayouter) this );
    }

    /**
     * Records whether the core layouter can lay out the graph instead of laying it out.
     */
    public void doLayout(LayoutGraph layoutGraph) {
      if ( !getCoreLayouter().canLayout( layoutGraph ) ) {
        canLayoutResult = false;
      }
    }

    public boolean canLayout(LayoutGraph layoutGraph) {
      // restore coreLayouter of the coreGuard ...
      wrappedStage.setCoreLayouter( originalLayouter );
      // ... and return result
      return canLayoutResult;
    }
  }
}
