package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.AdjacencyTypes;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the first segments of orthogonally edited edges orthogonal while their ports move: the bend
 * next to a moved port follows the port along the axis that keeps the segment horizontal or
 * vertical.
 */
public final class AdjustPortAdjacentBendsContext {
  private final IGraph graph;
  private final List<Adjustment> adjustments = new ArrayList<Adjustment>();

  private AdjustPortAdjacentBendsContext(IGraph graph) {
    this.graph = graph;
  }

  /**
   * Creates a context for the edges at the ports of a node that is moved (<code>linear</code>,
   * all ports by one offset) or reshaped. Returns <code>null</code> when there is no orthogonal edge
   * editing context, or no orthogonally edited edge has a bend next to one of the node's ports.
   */
  public static AdjustPortAdjacentBendsContext initializeOrthogonalEdges(IInputModeContext context, INode node, boolean linear) {
    OrthogonalEdgeEditingContext editingContext = context.lookup(OrthogonalEdgeEditingContext.class);
    IGraph graph = context.lookup(IGraph.class);
    if (editingContext == null || !editingContext.isOrthogonalEdgeEditingEnabled() || graph == null) {
      return null;
    }
    AdjustPortAdjacentBendsContext result = new AdjustPortAdjacentBendsContext(graph);
    Set<IEdge> edges = new LinkedHashSet<IEdge>();
    for (IEdge edge : graph.edgesAt(node, AdjacencyTypes.ALL)) {
      edges.add(edge);
    }
    for (IEdge edge : edges) {
      if (editingContext.isOrthogonallyEditedEdge(context, edge)) {
        // a self loop has a bend to adjust at both ends
        IPort sourcePort = edge.getSourcePort();
        IPort targetPort = edge.getTargetPort();
        if (sourcePort.getOwner() == node) {
          result.register(editingContext, edge, true, sourcePort.getLocation());
        }
        if (targetPort.getOwner() == node) {
          result.register(editingContext, edge, false, targetPort.getLocation());
        }
      }
    }
    return result.adjustments.isEmpty() ? null : result;
  }

  /**
   * Creates a context for one end of an edge that follows <code>location</code>. Returns
   * <code>null</code> when the edge is not edited orthogonally or has no bend next to that end.
   */
  public static AdjustPortAdjacentBendsContext initializeOrthogonalEdgeEnd(IInputModeContext context, IPoint location, boolean sourceEnd, IEdge edge, boolean linear) {
    OrthogonalEdgeEditingContext editingContext = context.lookup(OrthogonalEdgeEditingContext.class);
    IGraph graph = context.lookup(IGraph.class);
    if (editingContext == null || graph == null || !editingContext.isOrthogonallyEditedEdge(context, edge)) {
      return null;
    }
    AdjustPortAdjacentBendsContext result = new AdjustPortAdjacentBendsContext(graph);
    result.register(editingContext, edge, sourceEnd, location);
    return result.adjustments.isEmpty() ? null : result;
  }

  private void register(OrthogonalEdgeEditingContext editingContext, IEdge edge, boolean sourceEnd, IPoint location) {
    int bendCount = edge.getBends().size();
    if (bendCount == 0) {
      return;
    }
    int segmentIndex = sourceEnd ? 0 : bendCount;
    SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, segmentIndex);
    if (SegmentOrientation.HORIZONTAL.equals(orientation) || SegmentOrientation.VERTICAL.equals(orientation)) {
      IBend bend = edge.getBends().getItem(sourceEnd ? 0 : bendCount - 1);
      adjustments.add(new Adjustment(bend, location, orientation));
    }
  }

  /**
   * Moves the bends after their ports: a horizontal first segment takes the port's y, a vertical one
   * its x.
   */
  public void handleMove() {
    for (Adjustment adjustment : adjustments) {
      PointD bendLocation = PointExtensions.toPointD(adjustment.bend.getLocation());
      PointD portLocation = PointExtensions.toPointD(adjustment.location);
      PointD newLocation = SegmentOrientation.HORIZONTAL.equals(adjustment.orientation)
          ? new PointD(bendLocation.x, portLocation.y)
          : new PointD(portLocation.x, bendLocation.y);
      if (!PointD.equals(bendLocation, newLocation)) {
        graph.setLocation(adjustment.bend, newLocation);
      }
    }
  }

  /**
   * Puts the bends back where they were when the drag started.
   */
  public void cancelDrag() {
    for (Adjustment adjustment : adjustments) {
      graph.setLocation(adjustment.bend, adjustment.originalLocation);
    }
    adjustments.clear();
  }

  /**
   * Ends the drag, keeping the bends where the last move put them.
   */
  public void dragFinished() {
    handleMove();
    adjustments.clear();
  }

  private static final class Adjustment {
    final IBend bend;
    final IPoint location;
    final SegmentOrientation orientation;
    final PointD originalLocation;

    Adjustment(IBend bend, IPoint location, SegmentOrientation orientation) {
      this.bend = bend;
      this.location = location;
      this.orientation = orientation;
      this.originalLocation = PointExtensions.toPointD(bend.getLocation());
    }
  }
}
