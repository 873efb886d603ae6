/*
 * Builds one combined obstacle path for the graph found in the render context. It asks each edge,
 * and optionally each node, for its own IObstacleProvider and appends every non-empty path that
 * provider returns. Edges are queried by default and nodes are not; edge paths are always appended
 * before node paths.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;

/**
 * An obstacle provider that collects the obstacles of the edges and nodes
 * of the graph of the current <see cref="IRenderContext"/>.
 * @see IRenderContext
 */
public class GraphObstacleProvider implements IObstacleProvider {
  private boolean edgeQueryingEnabled = true;
  /**
   * Defaults to false, so nodes are skipped unless this is switched on.
   */
  private boolean nodeQueryingEnabled;

  public final boolean isEdgeQueryingEnabled() {
    return edgeQueryingEnabled;
  }

  public final void setEdgeQueryingEnabled(boolean value) {
    edgeQueryingEnabled = value;
  }

  public final boolean isNodeQueryingEnabled() {
    return nodeQueryingEnabled;
  }

  public final void setNodeQueryingEnabled(boolean value) {
    nodeQueryingEnabled = value;
  }

  /**
   * @see IObstacleProvider#getObstacles(IRenderContext)
   */
  @Override
  public GeneralPath getObstacles(IRenderContext context) {
    IGraph graph = getGraph(context);
    // Without a graph the result is null, while a graph whose items contribute nothing yields an
    // empty path.
    if (graph == null) {
      return null;
    }

    GeneralPath obstacles = new GeneralPath(0);

    if (edgeQueryingEnabled) {
      for (IEdge edge : graph.getEdges()) {
        // Edges with no provider in their lookup, or whose provider returns a null or empty path,
        // contribute nothing.
        IObstacleProvider provider = edge.lookup(IObstacleProvider.class);
        if (provider != null) {
          final GeneralPath p = provider.getObstacles(context);
          if (p != null && !p.isEmpty()) {
            obstacles.append(p, false);
          }
        }
      }
    }
    if (nodeQueryingEnabled) {
      for (INode node : graph.getNodes()) {
        final IObstacleProvider provider = node.lookup(IObstacleProvider.class);
        if (provider != null) {
          final GeneralPath p = provider.getObstacles(context);
          if (p != null && !p.isEmpty()) {
            obstacles.append(p, false);
          }
        }
      }
    }
    return obstacles;
  }

  /**
   * Determines the graph for which this provider acts as obstacle provider.
   * @param ctx The current render context.
   * @return The instance of <see cref="IGraph"/> that is used to determine
   *       the nodes and edges in the graph that should be modeled as obstacles.
   */
  protected IGraph getGraph(IRenderContext ctx) {
    // Finds the graph through the canvas control's lookup; a subclass can override this to supply
    // another graph.
    return ctx.getCanvasControl().lookup(IGraph.class);
  }
}
