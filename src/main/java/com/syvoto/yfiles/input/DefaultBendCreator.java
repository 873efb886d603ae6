/*
 * Inserts a bend into an edge at the segment nearest a given location, projecting the location
 * onto that segment. The control point list is source location, bends, then target location, so
 * segment i runs between points i and i+1. Inserting at bend index i places the bend on that
 * segment. When the context's parent mode is a CreateBendInputMode with splitting on and
 * orthogonal editing applies to the edge, a horizontal or vertical segment gets two bends instead,
 * and the returned index picks one of them.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.EdgeControlPoints;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * {@link IBendCreator} for creating and inserting a bend into an edge at a given position.
 */
public class DefaultBendCreator implements IBendCreator {
  /**
   * A shared {@link IBendCreator} instance that does not create bends.
   */
  public static final IBendCreator NO_BENDS = NoBendsCreator.NO_BENDS;


  /**
   * The single edge this creator serves; requests for any other edge return -1.
   */
  private final IEdge targetEdge;

  /**
   * Initializes a new instance of the {@link DefaultBendCreator} class for the given edge.
   * @param targetEdge The edge to create a new bend for.
   */
  public DefaultBendCreator(IEdge targetEdge) {
    this.targetEdge = targetEdge;
  }


  /**
   * Inserts a new bend into the segment of the edge that is closest to the given location.
   * <p>
   * if the orthogonal segment splitting is enabled, creates two bends which split the segment
   * </p>
   *
   * @param context The input mode context, if available.
   * @param graph The graph which the new bend should be created in.
   * @param edge The edge to add the bend to.
   * @param location The location to create the bend at.
   * @return The index of the new bend or -1 if it could not be created.
   * @see CreateBendInputMode#isOrthogonalSegmentSplittingEnabled()
   */
  @Override
  public final int createBend(IInputModeContext context, IGraph graph, IEdge edge, PointD location) {
    if (edge != targetEdge) {
      return -1;
    }

    EdgeControlPoints oldBends = new EdgeControlPoints(edge.getBends(), edge.getSourcePort().getLocation(), edge.getTargetPort().getLocation());

    // It stays -1 only if the loop finds no segment, which makes the method return -1.
    int targetIndex = -1;
    double minDistance = Double.MAX_VALUE;

    // find the segment to insert the new bend to
    for (int i = 0; i < oldBends.size() - 1; ++i) {
      IPoint p1 = oldBends.getItem(i);
      IPoint p2 = oldBends.getItem(i + 1);
      double distance = location.distanceToSegment(PointExtensions.toPointD(p1), PointExtensions.toPointD(p2));
      // The strict comparison keeps the earlier segment on ties. Example: an edge without bends
      // has one segment, index 0, and the new bend is inserted as bend 0.
      if (distance < minDistance) {
        minDistance = distance;
        targetIndex = i;
      }
    }

    if (targetIndex > -1) {
      // project the location onto the segment
      IPoint p1 = oldBends.getItem(targetIndex);
      IPoint p2 = oldBends.getItem(targetIndex + 1);
      // Projecting puts the bend exactly on the segment, so adding it does not change the edge's
      // path.
      PointD newBendLocation = location.getProjectionOnSegment(PointExtensions.toPointD(p1), PointExtensions.toPointD(p2));
      if (context != null && context.getParentInputMode() instanceof CreateBendInputMode && ((CreateBendInputMode) context.getParentInputMode()).isOrthogonalSegmentSplittingEnabled()) {
        OrthogonalEdgeEditingContext edgeEditingContext = context.lookup(OrthogonalEdgeEditingContext.class);
        if (edgeEditingContext != null && edgeEditingContext.isOrthogonalEdgeEditingEnabled() && edgeEditingContext.isOrthogonallyEditedEdge(context, edge)) {

          SegmentOrientation orientation = edgeEditingContext.getSegmentOrientation(edge, targetIndex);

          if (!SegmentOrientation.NON_ORTHOGONAL.equals(orientation)) {
            PointD b1 = PointExtensions.toPointD(oldBends.getItem(targetIndex));
            PointD b2 = PointExtensions.toPointD(oldBends.getItem(targetIndex + 1));

            // split the segment with two bends at the projected location
            if (SegmentOrientation.HORIZONTAL.equals(orientation)) {
              // Both bends share the projected x, one at each end's y; on a horizontal segment
              // they coincide, leaving a zero-length vertical piece that can later be dragged
              // apart.
              graph.addBend(edge, targetIndex, new PointD(newBendLocation.x, b1.y));
              graph.addBend(edge, targetIndex + 1, new PointD(newBendLocation.x, b2.y));
              // At segment 0 the first new bend touches the source end; if canBeMoved(edge, true)
              // is false, the second bend is returned.
              if (targetIndex == 0 && !edgeEditingContext.canBeMoved(edge, true)) {
                return targetIndex + 1;
              }
              if (targetIndex == edge.getBends().size() - 2 && !edgeEditingContext.canBeMoved(edge, false)) {
                return targetIndex;
              }
              // Returns the bend nearer the click. Example: b1.x=0, b2.x=100, projected x=30 gives
              // 30 < 70, so targetIndex.
              return Math.abs(newBendLocation.x - b1.x) < Math.abs(newBendLocation.x - b2.x) ? targetIndex : targetIndex + 1;
            }

            // Reached only for a vertical segment: both bends get the projected y, placed at the x
            // of each end.
            graph.addBend(edge, targetIndex, new PointD(b1.x, newBendLocation.y));
            graph.addBend(edge, targetIndex + 1, new PointD(b2.x, newBendLocation.y));
            if (targetIndex == 0 && !edgeEditingContext.canBeMoved(edge, true)) {
              return targetIndex + 1;
            }
            if (targetIndex == edge.getBends().size() - 2 && !edgeEditingContext.canBeMoved(edge, false)) {
              return targetIndex;
            }
            return Math.abs(newBendLocation.y - b1.y) < Math.abs(newBendLocation.y - b2.y) ? targetIndex : targetIndex + 1;
          }
        }
      }
      // A single bend is used when there is no context, splitting is off, orthogonal editing does
      // not apply, or the segment is not orthogonal.
      graph.addBend(edge, targetIndex, newBendLocation);

      return targetIndex;
    } else {
      return -1;
    }
  }
}
