package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalPatternEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalSegmentDistributionStage;
import com.syvoto.yfiles.layout.router.RoutingStyle;
import com.syvoto.yfiles.layout.router.SphereOfAction;

/**
 * Layouter that makes use of a graph partitioning to create a layout.
 * This layouter makes use of the following phases to compute a layout:
 * <ol>
 * <li>An {@link com.syvoto.yfiles.layout.PartitionLayouter.IPartitionFinder IPartitionFinder}
 * partitions the nodes into groups. Edges that connect nodes of different groups are also
 * called <em>inter-edges</em>.</li>
 * <li>If present, the core layout algorithm is run on the graph with the inter-edges hidden.</li>
 * <li>A contained {@link com.syvoto.yfiles.layout.PartitionLayouter.IPartitionPlacer IPartitionPlacer}
 * implementation is responsible for placing the partitions.</li>
 * <li>A contained {@link com.syvoto.yfiles.layout.PartitionLayouter.IInterEdgeRouter IInterEdgeRouter}
 * is responsible for routing inter-edges of all groups.</li>
 * </ol>
 */
public class PartitionLayouter extends AbstractLayoutStage {
  IPartitionFinder partitionFinder;
  IPartitionPlacer partitionPlacer;
  IInterEdgeRouter interEdgeRouter;

	public boolean canLayout(LayoutGraph graph) {
		return canLayoutCore(graph);
	}

	/**
   * Runs the layout algorithm on the given graph.   
   * @param graph the graph to layout
   */
	public void doLayout(LayoutGraph graph) {
		if (partitionFinder == null) {
		  throw new IllegalStateException("PartitionFinder must not be null");
		}

		// The node map holds the partition key per node as an int; nodes with equal keys form one
		// partition.
		INodeMap partition =  graph.createNodeMap();
		partitionFinder.findPartitions(graph, partition);

		IEdgeMap flags =  graph.createEdgeMap();
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
		  Edge e = ec.edge();
		  // An edge is an inter-edge exactly when its end nodes have different partition keys;
		  // self-loops are never inter-edges.
		  flags.setBool(e, partition.getInt(e.source()) != partition.getInt(e.target()));
		}
		// Inter-edges are hidden so that the core layout only sees the partitions as separate
		// pieces; unhideAll brings them back before placing and routing need them.
		if(getCoreLayouter() != null)
		{
			GraphHider graphhider = new GraphHider(graph);
			//temporarily hide the inter-partition edges
			graphhider.hide(new EdgeList(graph.getEdgeCursor(), flags));

			//call the core layout on the partitioned graph (without inter-partition edges)
			getCoreLayouter().doLayout(graph);
			graphhider.unhideAll();
		}

		// The placer and router are optional; without them partitions stay where the core layout
		// left them and inter-edges keep their routes.
		if (partitionPlacer != null) {
		  partitionPlacer.placePartitions(graph, partition, flags);
		}
		if (interEdgeRouter != null) {
		  interEdgeRouter.routeInterEdges(graph, partition, flags);
		}

		// Both maps are disposed only after placer and router finished, because both read them.
		graph.disposeEdgeMap(flags);
		graph.disposeNodeMap(partition);    
	  
   }

  /**
   * Returns the partition finder that provides a partition of the graph to layout.
   * @return the partition finder.
   */
  public IPartitionFinder getPartitionFinder() {
    return partitionFinder;
  }

  /**
   * Sets the partition finder that provides a partition of the graph to layout.
   * @param partitionFinder the partition finder.
   */
  public void setPartitionFinder(IPartitionFinder partitionFinder) {
    this.partitionFinder = partitionFinder;
  }

  /**
   * Returns the strategy that is responsible for placing the partitions.
   * @return the IPartitionPlacer instance.
   */
  public IPartitionPlacer getPartitionPlacer() {
    return partitionPlacer;
  }

  /**
   * Sets the strategy that is responsible for placing the partitions.
   * @param partitionPlacer the IPartitionPlacer instance.
   */
  public void setPartitionPlacer(IPartitionPlacer partitionPlacer) {
    this.partitionPlacer = partitionPlacer;
  }

  /**
   * Returns the inter-edge router implementation.
   * @return the IInterEdgeRouter instance
   */
  public IInterEdgeRouter getInterEdgeRouter() {
    return interEdgeRouter;
  }

  /**
   * Sets the inter-edge router implementation.
   * The inter-edge router is responsible for routing inter-edges between different groups.
   * @param interEdgeRouter The IInterEdgeRouter implementation.
   */
  public void setInterEdgeRouter(IInterEdgeRouter interEdgeRouter) {
    this.interEdgeRouter = interEdgeRouter;
  }

  /**
   * Encapsulates graph partitioning algorithms.
   */
  public interface IPartitionFinder
  {
    /**
     * Assigns a partition key to each node of the graph.
     * @param graph The graph to compute the partitions for.
     * @param partition The data provider that should be filled with partition keys.
     */
    void findPartitions(LayoutGraph graph, INodeMap partition);
  }

  /**
   * Encapsulates a partition layout algorithm.
   */
  public interface IPartitionPlacer {
    /**
     * Places the partitions.
     * @param graph The overall graph.
     * @param partition Provides access to partition keys of nodes.
     * @param flags Provides access to flags that indicate which edges are inter-partition (are true) and which are not (false).
     */
    void placePartitions(LayoutGraph graph, IDataProvider partition, IDataProvider flags);
  }

  /**
   * Encapsulates a algorithm that routes inter-edges between different partitions of a graph.
   */
  public interface IInterEdgeRouter
  {
    /**
     * Routes the inter-edges between node groups.
     * @param graph The graph to layout.
     * @param partition Provides access to partition keys of nodes.
     * @param interEdgeFlags Provides access to flags that indicate which edges are inter-partition (are true) and which are not (false).
     */
    public void routeInterEdges(LayoutGraph graph, IDataProvider partition, IDataProvider interEdgeFlags);
  }

  /**
   * Partition finder implementation that determines node groups based on edge betweenness.
   */
  public static class EdgeBetweennessPartitionFinder implements IPartitionFinder {
    int minimumPartitionCount;
    int maximumPartitionCount = Integer.MAX_VALUE;

    public EdgeBetweennessPartitionFinder() {
    }

    /**
     * Creates a finder that looks for at least <code>minimumPartitionCount</code> and at most
     * <code>maximumPartitionCount</code> partitions.
     */
    public EdgeBetweennessPartitionFinder(int minimumPartitionCount, int maximumPartitionCount) {
      this.minimumPartitionCount = minimumPartitionCount;
      this.maximumPartitionCount = maximumPartitionCount;
    }
    /**
     * Uses edge betweenness clustering algorithm to find groups of nodes.
     * @param graph The graph to compute the groups for.
     * @param partition The data provider that should be filled with partition keys.
     */
    @Override
    public void findPartitions(LayoutGraph graph, INodeMap partition) {
      // The number of connected components is needed because each component yields at least one
      // cluster.
      int componentCount = GraphConnectivity.connectedComponents(graph).length;
      int maxClusterCount = maximumPartitionCount;
      // allow one more cluster per additional connected component, unless that overflows
      if (componentCount > 1) {
        // Example: a maximum of 5 with 3 components allows 7 clusters. With the default
        // Integer.MAX_VALUE the sum wraps negative, so the test below falls back to the configured
        // maximum.
        maxClusterCount += componentCount - 1;
        if (maxClusterCount <= 0) {
          maxClusterCount = maximumPartitionCount;
        }
      }

      Groups.edgeBetweennessClustering(graph, partition, 
          false,
          Math.min(minimumPartitionCount, graph.nodeCount()),
          maxClusterCount,
          null);
    }

    public int getMaximumPartitionCount() {
      return maximumPartitionCount;
    }

    public void setMaximumPartitionCount(int maximumPartitionCount) {
      this.maximumPartitionCount = maximumPartitionCount;
    }

    public int getMinimumPartitionCount() {
      return minimumPartitionCount;
    }

    public void setMinimumPartitionCount(int minimumPartitionCount) {
      this.minimumPartitionCount = minimumPartitionCount;
    }
  }

  /**
   * Orthogonal implementation of {@link com.syvoto.yfiles.layout.PartitionLayouter.IInterEdgeRouter IInterEdgeRouter}.
   * Employs an instance of {@link com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter OrthogonalEdgeRouter} to perform the routing.
   */
  public static class OrthogonalInterEdgeRouter implements IInterEdgeRouter { 
    OrthogonalEdgeRouter orthogonalEdgeRouter = new OrthogonalEdgeRouter();
    /**
     * Creates a new instance that consists of an embedded {@link com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter OrthogonalEdgeRouter}
     * instance to perform the actual work.
     */
    public OrthogonalInterEdgeRouter() {
      // With crossing cost 0 the router does not penalize crossings.
      orthogonalEdgeRouter.setCrossingCost(0);
    }

    /**
     * Returns the key to mark the edges to route.
     * @return the key for selected edges.
     */
	 public Object getSelectedEdgesDpKey() {
       return orthogonalEdgeRouter.getSelectedEdgesDpKey();
	 }

    /**
     * Sets the key to mark the edges to route.
     * @param selectedEdges the key for selected edges.
     */
	 public void setSelectedEdgesDpKey(Object selectedEdges) {
      orthogonalEdgeRouter.setSelectedEdgesDpKey(selectedEdges);
	 }

    /**
     * Invokes the embedded edge router instance to route the given edges.
     * @param graph The graph to layout.
     * @param partition The data provider that provides the partition keys.
     * @param interEdgeFlags The data provider that flags inter-edges.
     */
    @Override
    public void routeInterEdges(LayoutGraph graph, IDataProvider partition,
                                IDataProvider interEdgeFlags) { 
      // A provider already registered under the selection key is saved, replaced by the inter-edge
      // flags for this run and restored afterwards, so the caller's selection is untouched.
      Object SELECTED_EDGES_DPKEY = getSelectedEdgesDpKey();
      IDataProvider selectedEdgesProvider = graph.getDataProvider(SELECTED_EDGES_DPKEY);
      graph.addDataProvider(SELECTED_EDGES_DPKEY, interEdgeFlags);
      orthogonalEdgeRouter.setSelectedEdgesDpKey(SELECTED_EDGES_DPKEY);
      // Only the flagged inter-edges are rerouted; edges inside partitions keep their routes.
      orthogonalEdgeRouter.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
      orthogonalEdgeRouter.doLayout(graph);
      graph.removeDataProvider(SELECTED_EDGES_DPKEY);
      if(selectedEdgesProvider != null)
      {
        graph.addDataProvider(SELECTED_EDGES_DPKEY, selectedEdgesProvider);
      }
     
    } 

    /**
     * Returns the edge router implementation that is used to perform the routing.
     * @return the {@link com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter OrthogonalEdgeRouter}
     * instance to perform the actual work.
     */
    public OrthogonalEdgeRouter getOrthogonalEdgeRouter() {
      return orthogonalEdgeRouter;
    }

    /**
     * Sets the edge router implementation that is used to perform the routing.
     * @param orthogonalEdgeRouter the {@link com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter OrthogonalEdgeRouter}
     * instance to use.
     */
    public void setOrthogonalEdgeRouter(OrthogonalEdgeRouter orthogonalEdgeRouter) {
      this.orthogonalEdgeRouter = orthogonalEdgeRouter;
    }
  }
  
  
  /**
   * Implementation of {@link com.syvoto.yfiles.layout.PartitionLayouter.IInterEdgeRouter IInterEdgeRouter}.
   * Employs an instance of {@link com.syvoto.yfiles.layout.router.ChannelEdgeRouter ChannelEdgeRouter} to perform the routing.
   */
   public static class ChannelInterEdgeRouter implements IInterEdgeRouter {
      private static final boolean enabledFlag = false;
      private static final boolean optionFlag = false;
      private static final boolean disabledFlag = !enabledFlag;

      /**
       * The routing style is kept as a byte and turned back into a RoutingStyle in the
       * constructor.
       */
      private static final byte routingStyleValue = (byte) RoutingStyle.SHORTPATH.value();

      private ChannelEdgeRouter channelEdgeRouter;
      private Object interEdgeDpKey;
      private boolean routingInterEdgesOnlyEnabled;
     private double margin;
      /**
       * Initializes a new ChannelInterEdgeRouter instance
       */
     /**
      * Initializes a new ChannelInterEdgeRouter instance that routes with the given router, or
      * with a router of its own if it is <code>null</code>.
      */
     public ChannelInterEdgeRouter(ChannelEdgeRouter router) {
      this();
      if (router != null) {
        channelEdgeRouter = router;
      }
    }

     public ChannelInterEdgeRouter() {
      ChannelEdgeRouter.OrthogonalShortestPathPathFinder pathFinder = 
        new ChannelEdgeRouter.OrthogonalShortestPathPathFinder();
      pathFinder.setRoutingStyle(RoutingStyle.fromOrdinal(routingStyleValue));
      pathFinder.setCenterToSpaceRatio(0.75);
     channelEdgeRouter = new ChannelEdgeRouter();
      channelEdgeRouter.setPathFinderStrategy(pathFinder);
      interEdgeDpKey =  LayouterKeys.SELECTED_EDGES_DPKEY;
      routingInterEdgesOnlyEnabled = false;
      // A negative margin disables the boundary obstacles in routeWithBoundaryObstacles.
      margin = -1;
    }
     /**
       * Indicates if only inter-edges should be routed and other edge routes should be left intact.
       * @return true if only inter-edges should be routed.
       */
      public boolean isRoutingInterEdgesOnlyEnabled()	{
        return routingInterEdgesOnlyEnabled;
      }

      /**
       * Specifies if only inter-edges should be routed and other edge routes should be left intact.
       * @param enabled True to enable this option, false to disable.
       */
      public void setRoutingInterEdgesOnlyEnabled(boolean enabled) {
        routingInterEdgesOnlyEnabled = enabled;
      }

      /**
       * Returns the data provider key used to tag the inter edges.
       * @return The data provider key which tags the inter edges.
       */
      public Object getInterEdgeDPKey() {
        return interEdgeDpKey;
      }

      /**
       * Specifies the data provider key used to tag the inter edges.
       * By default, this uses {@link LayouterKeys#SELECTED_EDGES_DPKEY LayouterKeys.SELECTED_EDGES_DPKEY} as key.
       * @param value The data provider key which tags the inter edges.
       */
      public void setInterEdgeDPKey(Object value) {
        interEdgeDpKey = value;
      }
   
      /**
       * Returns the embedded {@link ChannelEdgeRouter ChannelEdgeRouter} instance
       * that performs edge routing.
       * @return the {@link ChannelEdgeRouter ChannelEdgeRouter} instance
       * which used for edge routing.
       */
      public ChannelEdgeRouter getChannelEdgeRouter() {
        return channelEdgeRouter;
      }

      /**
       * Sets the embedded {@link ChannelEdgeRouter ChannelEdgeRouter} instance
       * that performs edge routing.
       * @param channelEdgeRouter the {@link ChannelEdgeRouter ChannelEdgeRouter} instance
       * which should be used for edge routing.
       */
      public void setChannelEdgeRouter(ChannelEdgeRouter channelEdgeRouter) {
        this.channelEdgeRouter = channelEdgeRouter;
      }
      
      /**
       * Returns the margin around the bounding box of all nodes, relative to its size.
       * @return the margin around the boundary.
       */
      public double getMargin()	{
        return margin;
      }

      /**
       * Sets the margin around the bounding box of all nodes, relative to its size, used for routing inter-edges along the boundary.
       * @param value the margin around the boundary to be used.
       */
      public void setMargin(double value)	{
        margin = value;
      }
       
      /**
       * Invokes the embedded {@link ChannelEdgeRouter edge router}
       * on <code>graph</code> to route the inter edges.
       * @param graph the graph to layout
       * 
       */
      @Override
      public void routeInterEdges(LayoutGraph graph, IDataProvider partition, IDataProvider interEdgeFlags) {
        // When only inter-edges are routed, the router is restricted by the inter-edge flags;
        // otherwise all edges are routed with the ports of intra-partition edges pinned.
        if (routingInterEdgesOnlyEnabled) 
        {
          routeAffectedEdges(graph, interEdgeFlags);
          return;
        }
        configurePortConstraints(graph, interEdgeFlags);
      }

      private void routeAffectedEdges(LayoutGraph graph, IDataProvider affectedEdgesDP) {
        // The flags are registered under interEdgeDpKey and each known strategy type is pointed at
        // that key; strategies of other types are not restricted.
        IDataProvider previousProvider = graph.getDataProvider(interEdgeDpKey);
        graph.addDataProvider(interEdgeDpKey, affectedEdgesDP);
        ILayouter pathFinderStrategy = channelEdgeRouter.getPathFinderStrategy();
        if(pathFinderStrategy instanceof ChannelEdgeRouter.OrthogonalShortestPathPathFinder)
        {
          ((ChannelEdgeRouter.OrthogonalShortestPathPathFinder)pathFinderStrategy).setAffectedEdgesDpKey(interEdgeDpKey);
        }
        else 
        if(pathFinderStrategy instanceof OrthogonalPatternEdgeRouter)
        {
          ((OrthogonalPatternEdgeRouter)pathFinderStrategy).setAffectedEdgesDpKey(interEdgeDpKey);
        }
        ILayouter edgeDistributionStrategy = channelEdgeRouter.getEdgeDistributionStrategy();
        if(edgeDistributionStrategy instanceof OrthogonalSegmentDistributionStage)
        {
          ((OrthogonalSegmentDistributionStage)edgeDistributionStrategy).setAffectedEdgesDpKey(interEdgeDpKey);
        }
        routeWithBoundaryObstacles(graph);
        // The key is removed and a provider that was registered under this key before is
        // registered again.
        graph.removeDataProvider(interEdgeDpKey);
        if (previousProvider != null) {
          graph.addDataProvider(interEdgeDpKey, previousProvider);
        }
      }

      private void configurePortConstraints(LayoutGraph graph, IDataProvider interEdgeFlags) {
        IDataProvider ptdp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
        IDataProvider psdp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
        IEdgeMap spc = graph.createEdgeMap();
        IEdgeMap tpc = graph.createEdgeMap();
        PortConstraintConfigurator pcc = new PortConstraintConfigurator();
        for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
        {
          Edge edge = ec.edge();
          boolean interEdge = interEdgeFlags.getBool(edge);
         
          // disabledFlag is always true here, so this block runs for every edge.
          if(disabledFlag) 
          {
            // keep existing port constraints; fix the ports of non-inter edges to their current location
            Object pc = psdp != null ? psdp.get(edge) : null;
            if (pc != null) {
              spc.set(edge, pc);
            }
            else {
              if ( !interEdge) {
                spc.set(edge, pcc.createPortConstraintFromSketch(graph, edge, true, false));
              }
            }
          
            pc = ptdp != null ? ptdp.get(edge) : null;
            if (pc != null) {
              tpc.set(edge, pc);
            }
            else {
              if ( !interEdge) {
                tpc.set(edge, pcc.createPortConstraintFromSketch(graph, edge, false, false));
              }
            }
          }
        }
        
        // These temporary maps replace any port constraint providers for the routing call; the
        // previous providers were saved in psdp and ptdp and are put back afterwards.
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, spc);
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, tpc);
        routeWithBoundaryObstacles(graph);
        graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
        graph.disposeEdgeMap(tpc);
        graph.disposeEdgeMap(spc);
        // The original providers are only restored when they existed, so a graph without port
        // constraints is left without them.
        if(psdp != null) graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, psdp);
        if(ptdp != null) graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, ptdp);
      }

      // surrounds the graph with temporary obstacle nodes so that edges can be routed along the boundary
      private void routeWithBoundaryObstacles(LayoutGraph graph) {
        Rectangle bounds = graph.getBoundingBox();
        double w = bounds.width, h = bounds.height;
        // A zero-height bounding box would divide by zero, so the ratio falls back to 1 and the
        // width-based branch below is used.
        double aspectRatio = h != 0 ? w / h : 1;
        double vMargin = 0, hMargin = 0;
        
        if (aspectRatio > 1) {
          // With width greater than height, the vertical margin is taken from margin and the
          // horizontal margin is padded so the framed area keeps the graph's aspect ratio.
          // Example: w=200, h=100, margin=0.1 gives vMargin=10, hMargin=((100+20)*2-200)/2=20.
          vMargin = margin * h;
          hMargin = ((h + 2 * vMargin) * aspectRatio - w) / 2;
          if(enabledFlag) 
          {
            hMargin = margin * w;
            vMargin = ((w + 2 * hMargin) / aspectRatio - h) / 2;
          }
        }
        else {
          // Height at least width: hMargin comes from margin, and vMargin pads to keep the aspect
          // ratio. Example: w=100, h=200, margin=0.1 gives hMargin=10,
          // vMargin=((100+20)/0.5-200)/2=20.
          hMargin = margin * w;
          vMargin = ((w + 2 * hMargin) / aspectRatio - h) / 2;
        }
	    double thickness = 10;
		Node bottom = null, left = null, top = null , right = null;
	   
        // With the default margin of -1 the computed margins are negative, so neither pair of
        // obstacle nodes is created and the router runs on the bare graph.
        if (vMargin >= 0) {
         // A negative horizontal margin is clamped to 0 so the horizontal bars still span at least
         // the full width plus both bar thicknesses.
         double xmargin = Math.max(hMargin, 0);
	      bottom = graph.createNode();
	      graph.setSize(bottom,w + 2 * xmargin + 2 * thickness, thickness);
	      graph.setLocation(bottom,bounds.x - xmargin - thickness, bounds.y - vMargin - thickness);
	
	      top = graph.createNode();
	      graph.setSize(top, w + 2 * xmargin + 2 * thickness, thickness);
	      graph.setLocation(top, bounds.x - xmargin - thickness, bounds.y + h + vMargin);
        }

        if (hMargin >= 0) {
         // The vertical bars span the graph height plus the clamped vertical margin on both sides,
         // fitting between the horizontal bars.
         double ymargin = Math.max(vMargin, 0);
	      left = graph.createNode();
	      graph.setSize(left, thickness, h + 2 * ymargin);
	      graph.setLocation(left, bounds.x - hMargin - thickness, bounds.y - ymargin);

	      right = graph.createNode();
	      graph.setSize(right, thickness, h + 2 * ymargin);
	      graph.setLocation(right, bounds.x + w + hMargin, bounds.y - ymargin);
        }
        // The obstacle nodes are part of the graph only during this call; the router must see them
        // to keep routes within the frame.
        channelEdgeRouter.doLayout(graph);
        // Every node created above is removed again, so the caller's graph keeps its node set; a
        // null node means that pair was never created.
        if(right != null)
        {
          graph.removeNode(right);
        }
        if(left != null) 
        {
          graph.removeNode(left);
        }
        if(top != null) 
        {
          graph.removeNode(top);
        }
        if(bottom != null)
        {
          graph.removeNode(bottom);
        }
      }
    }

  /**
   * Partition placer implementation that uses a {@link com.syvoto.yfiles.layout.ComponentLayouter ComponentLayouter}
   * to place the node groups.
   */
  public static class ComponentPartitionPlacer implements IPartitionPlacer {
    ComponentLayouter componentLayouter = new ComponentLayouter();
    /**
     * Initializes a new ComponentPartitionPlacer instance
     */
    public ComponentPartitionPlacer() {
      componentLayouter.setStyle(ComponentArrangementStyles.PACKED_COMPACT_RECTANGLE);

    }

    /**
     * Uses the placing algorithm of {@link com.syvoto.yfiles.layout.ComponentLayouter ComponentLayouter} to place
     * the node groups.  
     * @param graph The overall graph.
     * @param partition Provides access to partition keys of nodes.
     * @param interEdgeFlags Provides access to boolean flags of edges.
     */
    @Override
    public void placePartitions(LayoutGraph graph, IDataProvider partition,
                                IDataProvider interEdgeFlags) { 

      GraphHider graphhider = new GraphHider(graph);
      //temporarily hide the inter-partition edges
      graphhider.hide(new EdgeList(graph.getEdgeCursor(), interEdgeFlags));
      componentLayouter.doLayout(graph);
      graphhider.unhideAll();
    } 

    /**
     * Initializes a new ComponentPartitionPlacer instance that places the node groups with the
     * given layout, or with a layout of its own if it is <code>null</code>.
     */
    public ComponentPartitionPlacer(ComponentLayout componentLayout) {
      this();
      if (componentLayout != null) {
        componentLayouter = componentLayout;
      } else {
        ComponentLayout layout = new ComponentLayout();
        layout.setStyle(ComponentArrangementStyles.PACKED_COMPACT_RECTANGLE);
        componentLayouter = layout;
      }
    }

    /**
     * Returns the embedded {@link ComponentLayout} that places the node groups, or
     * <code>null</code> if a ComponentLayouter of the older kind was set.
     */
    public ComponentLayout getComponentLayout() {
      return componentLayouter instanceof ComponentLayout ? (ComponentLayout) componentLayouter : null;
    }

    /**
     * Returns the embedded instance of {@link com.syvoto.yfiles.layout.ComponentLayouter ComponentLayouter}
     * that implements the group placing algorithm.
     * @return the ComponentLayouter instance to use for the node group placement.
     */
    public ComponentLayouter getComponentLayouter() {
      return componentLayouter;
    }

    /**
     * Sets the embedded instance of {@link com.syvoto.yfiles.layout.ComponentLayouter ComponentLayouter}
     * that implements the group placing algorithm.
     * @param componentLayouter the ComponentLayouter instance to use for the node group placement.
     */
    public void setComponentLayouter(ComponentLayouter componentLayouter) {
      this.componentLayouter = componentLayouter;
    }
  }
}
