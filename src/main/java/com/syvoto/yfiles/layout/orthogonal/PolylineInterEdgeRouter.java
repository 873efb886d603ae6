package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionLayouter;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

/**
 * Routes the inter-edges of a partition layout with a polyline {@link EdgeRouter}: the
 * inter-edge flags serve as its affected edges for the run, and the router's own settings are
 * restored afterwards.
 */
public class PolylineInterEdgeRouter implements PartitionLayouter.IInterEdgeRouter {
  private EdgeRouter edgeRouter = new EdgeRouter();

  public EdgeRouter getEdgeRouter() {
    return edgeRouter;
  }

  @Override
  public void routeInterEdges(LayoutGraph graph, IDataProvider partition, IDataProvider interEdgeFlags) {
    Object key = edgeRouter.getAffectedEdgesDpKey();
    IDataProvider previous = graph.getDataProvider(key);
    Scope scope = edgeRouter.getScope();
    graph.addDataProvider(key, interEdgeFlags);
    edgeRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
    try {
      edgeRouter.applyLayout(graph);
    } finally {
      edgeRouter.setScope(scope);
      graph.removeDataProvider(key);
      if (previous != null) {
        graph.addDataProvider(key, previous);
      }
    }
  }
}
