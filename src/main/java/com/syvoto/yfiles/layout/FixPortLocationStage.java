/*
 * Runs a core layout while keeping the edge ends that carry strong port constraints at the
 * locations they had before. Before the core runs, it records the relative point of each strongly
 * constrained source or target end and lists each affected edge once. After the core runs, it
 * compares the new relative points with the recorded ones. A changed end is either moved back, or,
 * with keepCalculatedPorts, left where the core put it while the old location is added to the path
 * as an extra point at that end.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/** 
 This class is pre-/postprocessor for fixing the port locations in a
 {@link com.syvoto.yfiles.layout.LayoutGraph}.
*/
public class FixPortLocationStage extends AbstractLayoutStage
{
  /**
   * Defaults to true, so by default recalculated ports are kept and the old location becomes a
   * bend.
   */
  private boolean keepCalculatedPorts = true;


  /** 
   Creates a new instance of FixPortLocationStage without a core layout.
   Enables {@link com.syvoto.yfiles.layout.FixPortLocationStage#setKeepCalculatedPorts  keep calculated ports}.
  */
  public FixPortLocationStage()
  {
    this((ILayoutAlgorithm) null);
  }

  /** 
   Creates a new instance of FixPortLocationStage with the given core layout.
   Enables {@link com.syvoto.yfiles.layout.FixPortLocationStage#setKeepCalculatedPorts  keep calculated ports}.
   @param coreLayout the core layout algorithm
  */
  public FixPortLocationStage(ILayoutAlgorithm coreLayout)
  {
    super(coreLayout);
  }

  /** 
   Specifies the strategy for calculating the port location if ports move away from
   their specified location during processing.
   @see com.syvoto.yfiles.layout.FixPortLocationStage#setKeepCalculatedPorts(boolean)
  */
  public boolean isKeepCalculatedPorts()
  {
    return keepCalculatedPorts;
  }

  /** 
   Setter for {@link com.syvoto.yfiles.layout.FixPortLocationStage#isKeepCalculatedPorts() }.
   Specifies the strategy for calculating the port location if ports move away from
   their specified location during processing.
   @param value If set to <code>true</code>
   the pre- and postprocessor will maintain a bend at the port location
   if a port changed. If set to <code>false</code>
   the processors will modify the port location to maintain the original
   edge routings.
  */
  public void setKeepCalculatedPorts(boolean value)
  {
    keepCalculatedPorts = value;
  }

  /** 
   Applies the core layout to the given graph while protecting the fixed port
   locations.
   @param graph The graph to apply the layout to.
   @see com.syvoto.yfiles.layout.AbstractLayoutStage#applyLayoutCore(LayoutGraph)
  */
  @Override
  public void applyLayout(LayoutGraph graph)
  {
    // Without a core layout the graph is returned untouched, not even checked for constraints.
    if (getCoreLayout() == null) {
      return;
    }
    IDataProvider sourceFixed = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    IDataProvider targetFixed = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

    // With neither constraint provider present there is nothing to protect, so the stage simply
    // delegates to the core.
    if (sourceFixed == null && targetFixed == null) {
      applyLayoutCore(graph);
      return;
    }

    IEdgeMap oldSourcePorts = Maps.createHashedEdgeMap();
    IEdgeMap oldTargetPorts = Maps.createHashedEdgeMap();

    EdgeList fixedEdges = new EdgeList();

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Only strong constraints are recorded; weak or absent constraints let the core move that
      // end freely.
      boolean hasFixedSourcePort = hasStrongConstraint(e, sourceFixed);
      if (hasFixedSourcePort) {
        oldSourcePorts.set(e, graph.getSourcePointRel(e));
        fixedEdges.add(e);
      }
      if (hasStrongConstraint(e, targetFixed)) {
        oldTargetPorts.set(e, graph.getTargetPointRel(e));
        // An edge with both ends fixed was already added for its source just above, so this check
        // keeps it in fixedEdges only once.
        if (oldSourcePorts.get(e) == null) {
          fixedEdges.add(e);
        }
      }
    }

    // The old points were captured before this call, so the comparison below measures exactly what
    // the core layout changed.
    applyLayoutCore(graph);

    for (IEdgeCursor ec = fixedEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YPoint pt = null;
      YList path = null;

      YPoint sourcePoint = (YPoint)oldSourcePorts.get(e);
      // Ends whose relative point is unchanged are skipped. Example: recorded (0,-15), core result
      // (10,-15), which differ, so this end is handled.
      if (sourcePoint != null && !graph.getSourcePointRel(e).equals(sourcePoint)) {
        if (keepCalculatedPorts) {
          path = graph.getPathList(e);
          pt = sourcePoint;
          // The recorded relative point is turned absolute and placed at the front of the path
          // list, next to the source end.
          path.addFirst(toAbsolutePoint(pt, e.source(), graph));
        } else {
          // Restores the old relative source point, so the port returns to its constrained
          // location.
          graph.setSourcePointRel(e, sourcePoint);
        }
      }
      YPoint targetPoint = (YPoint)oldTargetPorts.get(e);
      if (targetPoint != null && !graph.getTargetPointRel(e).equals(targetPoint)) {
        if (keepCalculatedPorts) {
          // Reuses the list already fetched for the source end, so both insertions reach the graph
          // in one setPath call.
          if (path == null) {
            path = graph.getPathList(e);
          }
          pt = targetPoint;
          // Mirrors the source case: the old target location is appended at the end next to the
          // target.
          path.addLast(toAbsolutePoint(pt, e.target(), graph));
        } else {
          graph.setTargetPointRel(e, targetPoint);
        }
      }
      // Only lists changed in keep mode are written back; in restore mode the setters above have
      // already updated the edge.
      if (path != null) {
        graph.setPath(e, path);
      }
    }
  }

  //Private helping methods

  private static boolean hasStrongConstraint(Edge e, IDataProvider provider)
  {
    // A missing provider, a missing constraint and a weak constraint all count as not fixed;
    // provider.get is called twice for the same edge.
    return provider != null && provider.get(e) != null && ((PortConstraint)provider.get(e)).isStrong();
  }

  private static YPoint toAbsolutePoint(YPoint pt, Node node, LayoutGraph graph)
  {
    // Relative port points are offsets from the node center. Example: center (100,50) and offset
    // (0,-15) give the absolute point (100,35).
    return new YPoint(graph.getCenterX(node) + pt.getX(),
                      graph.getCenterY(node) + pt.getY());
  }
}
