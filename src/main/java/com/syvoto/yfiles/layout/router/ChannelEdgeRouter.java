package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Routes edges orthogonally in two steps: a path finder strategy gives every edge an orthogonal
 * path, then an edge distribution strategy spreads apart the segments of different edges that run
 * on top of each other.
 */
public class ChannelEdgeRouter implements ILayouter {
  /**
   * The key of the data provider that marks the edges to route; without such a provider all
   * edges are routed.
   */
  public static final Object AFFECTED_EDGES_DPKEY = "y.layout.router.ChannelEdgeRouter.AFFECTED_EDGES";

  private ILayouter pathFinderStrategy;
  private ILayouter edgeDistributionStrategy;

  public ChannelEdgeRouter() {
    pathFinderStrategy = new OrthogonalShortestPathPathFinder();
    edgeDistributionStrategy = new OrthogonalSegmentDistributionStage();
  }

  public ILayouter getPathFinderStrategy() {
    return pathFinderStrategy;
  }

  public void setPathFinderStrategy(ILayouter pathFinderStrategy) {
    this.pathFinderStrategy = pathFinderStrategy;
  }

  public ILayouter getEdgeDistributionStrategy() {
    return edgeDistributionStrategy;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    if (pathFinderStrategy != null) {
      pathFinderStrategy.doLayout(graph);
    }
    if (edgeDistributionStrategy != null) {
      edgeDistributionStrategy.doLayout(graph);
    }
  }

  /**
   * Finds for every edge marked under the affected edges key (all edges, if no provider is
   * registered) the cheapest orthogonal path around the nodes, with an
   * {@link OrthogonalEdgeRouter}. With the routing style {@link RoutingStyle#SHORTPATH} only the
   * length and the bends of a path count; with the other styles, crossings count, too.
   */
  public static class OrthogonalShortestPathPathFinder implements ILayouter {
    private Object affectedEdgesDpKey = AFFECTED_EDGES_DPKEY;
    private RoutingStyle routingStyle = RoutingStyle.BALANCED;
    private double centerToSpaceRatio = 0.5;

    public void setAffectedEdgesDpKey(Object key) {
      affectedEdgesDpKey = key;
    }

    public void setRoutingStyle(RoutingStyle routingStyle) {
      this.routingStyle = routingStyle;
    }

    /**
     * Sets where paths through the free space between nodes run: 1 in the middle, 0 at the
     * minimum distance to the nodes.
     */
    public void setCenterToSpaceRatio(double ratio) {
      centerToSpaceRatio = ratio;
    }

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
      OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
      router.setCenterToSpaceRatio(centerToSpaceRatio);
      router.setInnerPortsEnabled(false);
      router.setCrossingCost(routingStyle == RoutingStyle.SHORTPATH ? 0 : 1);
      IDataProvider affected = graph.getDataProvider(affectedEdgesDpKey);
      if (affected != null) {
        router.setSelectedEdgesDpKey(affectedEdgesDpKey);
        router.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
      }
      router.doLayout(graph);
    }
  }
}
