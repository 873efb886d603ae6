/*
 * Inserts a bend into an edge at the point on its path nearest to a given location and returns the
 * new bend's index, or -1. The path is read as a list of control points: the source port location,
 * then every bend, then the target port location. The segment closest to the location is picked,
 * and the location is projected onto it. When the parent input mode is a CreateBendInputMode with
 * orthogonal segment splitting, and orthogonal editing applies to the edge, two bends are inserted
 * instead of one. The returned index then names one of those two bends.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.EdgeControlPoints;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.LookupExtensions;

/**
 * Class that determines if and how a bend can be created on an edge.
 * This default implementation finds the best location for a new bend.
 */
public class DefaultBendCreator implements IBendCreator {

  /**
   * Factory for the default creator; it hands out a SimpleBendCreator, not an instance of this
   * class.
   */
  static final IBendCreator create() {
    return new SimpleBendCreator();
  }

  /**
   * Creates a new {@link IEdge#getBends() bend} at the
   * {@link IGraph#addBend(IEdge,PointD,int) best possible location}.
   * @param edge The edge to create a bend on.
   * @param location The current mouse position in world coordinates.
   * @return If a bend has been created, a valid index of the newly created bend, otherwise -1.
   */
  @Override
  public final int createBend(IInputModeContext context, IGraph graph, IEdge edge,
                              PointD location) {
    // Control point i and i + 1 bound segment i, and a bend added at bend index i lands between
    // them. Example: an edge with no bends has two points, one segment, index 0.
    EdgeControlPoints controlPoints = new EdgeControlPoints(edge.getBends(),
        GraphExtensions.getLocation(edge.getSourcePort()),
        GraphExtensions.getLocation(edge.getTargetPort()));
    // if the mouse point is closer to the segment than this, do create the bend
    double distance = Double.MAX_VALUE;
    // the best possible index for the new bend
    int bestIndex = -1;
    // Strict less-than keeps the earlier segment on a tie. With fewer than two points the loop
    // never runs, bestIndex stays -1 and no bend is made.
    for (int i = 0; i < controlPoints.size() - 1; i++) {
      IPoint p1 = controlPoints.getItem(i);
      IPoint p2 = controlPoints.getItem(i + 1);
      // compare the location against the current path segment
      double currentDistance = location.distanceToSegment(PointExtensions.toPointD(p1), PointExtensions.toPointD(p2));
      if (currentDistance < distance) {
        bestIndex = i;
        distance = currentDistance;
      }
    }
    if (bestIndex > -1) {
      // the closest point on the found best segment
      PointD bestPoint = null;
      IPoint p1 = controlPoints.getItem(bestIndex);
      IPoint p2 = controlPoints.getItem(bestIndex + 1);
      // The new bend goes on the segment itself, not at the raw location, so the path's shape is
      // unchanged by the insertion.
      bestPoint = location.getProjectionOnSegment(PointExtensions.toPointD(p1), PointExtensions.toPointD(p2));
      // A null context, another parent mode or disabled splitting all fall through to the
      // single-bend insertion below.
      if (context != null && context.getParentInputMode() instanceof CreateBendInputMode &&
              ((CreateBendInputMode)context.getParentInputMode()).isOrthogonalSegmentSplittingEnabled()) {
        OrthogonalEdgeEditingContext orthogonalEdgeEditingContext = com.syvoto.yfiles.graph.LookupExtensions.lookup(OrthogonalEdgeEditingContext.class, context);
        if (orthogonalEdgeEditingContext != null && orthogonalEdgeEditingContext.isEnabled() && orthogonalEdgeEditingContext.isOrthogonallyEditedEdge(context, edge)) {
          // The orientation is asked for by segment index, which matches the control-point index
          // of the segment's start.
          SegmentOrientation segmentOrientation = orthogonalEdgeEditingContext.getSegmentOrientation(edge, bestIndex);
          if (segmentOrientation != SegmentOrientation.NON_ORTHOGONAL) {
            // orthogonal segment will be split at the projected location to preserve orthogonality of the edge
            PointD p1d = PointExtensions.toPointD(controlPoints.getItem(bestIndex));
            PointD p2d = PointExtensions.toPointD(controlPoints.getItem(bestIndex + 1));
            // Both bends take the projection's x and keep the y of their own segment end. Example:
            // horizontal segment (0,10)-(100,10) with projection (40,10) gives two bends at
            // (40,10), at indices i and i + 1.
            if (segmentOrientation == SegmentOrientation.HORIZONTAL) {
              // set x coordinates to mouse x coordinate and insert for start and end of segment
              graph.addBend(edge, new PointD(bestPoint.x, p1d.y), bestIndex);
              // Inserted after the first add, so index bestIndex + 1 is the bend following the one
              // just placed at bestIndex.
              graph.addBend(edge, new PointD(bestPoint.x, p2d.y), bestIndex + 1);
              // if there is no flexibility at either side of the edge to add or remove bends implicitly we have to adhere our splitting
              // segment selection to the real segments
              if (bestIndex == 0 && !orthogonalEdgeEditingContext.shouldMoveEndImplicitly(edge, true)) {
                // we cannot add a bend at the start of the edge but we have to split the first segment here
                bestIndex = bestIndex + 1;
              } else if (bestIndex == edge.getBends().size() - 2 && !orthogonalEdgeEditingContext.shouldMoveEndImplicitly(edge, false)) {
                // we cannot add a bend at the end of the edge, so the index stays
              } else {
                // the segment index has to be increased if we are closer to the one side of the segment
                bestIndex += Math.abs(bestPoint.x - p1d.x) < Math.abs(bestPoint.x - p2d.x) ? 0 : 1;
              }
            } else {
              // set y coordinates to mouse y coordinate and insert for start and end of segment
              graph.addBend(edge, new PointD(p1d.x, bestPoint.y), bestIndex);
              graph.addBend(edge, new PointD(p2d.x, bestPoint.y), bestIndex + 1);
              // if there is no flexibility at either side of the edge to add or remove bends
              if (bestIndex == 0 && !orthogonalEdgeEditingContext.shouldMoveEndImplicitly(edge, true)) {
                // we cannot add a bend at the start of the edge
                bestIndex = bestIndex + 1;
              } else if (bestIndex == edge.getBends().size() - 2 && !orthogonalEdgeEditingContext.shouldMoveEndImplicitly(edge, false)) {
                // we cannot add a bend at the end of the edge, so the index stays
              } else {
                // the segment index has to be increased if we are closer to the one side of the segment
                bestIndex += Math.abs(bestPoint.y - p1d.y) < Math.abs(bestPoint.y - p2d.y) ? 0 : 1;
              }
            }
            // The single-bend path below is skipped, so exactly two bends were added.
            return bestIndex;
          }
        }
      }
      // no orthogonality preservation, just create a new bend
      graph.addBend(edge, bestPoint, bestIndex);
      // One bend at the projection; its index equals the segment index found above.
      return bestIndex;
    }
    // Reached only when no segment was found.
    return -1;
  }

}
