/*
 * Builds snap lines from the segments of an edge that the snap context is moving. addSnapLines
 * walks consecutive pairs of the edge's MovementInfos and keeps only the pairs gsc.acceptsSegment
 * allows. addSnapLineForSegment sorts each segment as vertical or horizontal using a small
 * tolerance and the fixed flags of both ends. The two add methods then place center lines and
 * lines offset by the node-to-edge and edge-to-edge distances.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.Tuple;

/**
 * Provides snap lines for edges.
 */
public class EdgeSnapLineProvider implements ISnapLineProvider
{
  /**
   * A shared instance, usable because the class keeps no per-call state.
   */
  static final EdgeSnapLineProvider instance = new EdgeSnapLineProvider();

  /**
   * The largest coordinate difference that still counts a segment as straight.
   */
  private static final double tolerance = 0.1;

  /**
   * Provides snap lines for edges.
   * <p>
   * If the gsc provides {@link GraphSnapContext#getMovementInfos(com.syvoto.yfiles.graph.IEdge) } {@link MovementInfo } for the given
   * item, this method either calls {@link EdgeSnapLineProvider#addHorizontalSegmentSnapLines(GraphSnapContext,CollectGraphSnapLinesEventArgs,IEdge,PointD,PointD)} or
   * {@link EdgeSnapLineProvider#addVerticalSegmentSnapLines(GraphSnapContext,CollectGraphSnapLinesEventArgs,IEdge,PointD,PointD)} for each segment.
   * </p>
   */
  public void addSnapLines(GraphSnapContext gsc, CollectGraphSnapLinesEventArgs args, IModelItem item) {
    IEdge edge = item instanceof IEdge ? (IEdge) item : null;
    if (edge != null) {
      MovementInfo[] movementInfos = gsc.getMovementInfos(edge);
      // Starts at 1 so every pair (i-1, i) forms one segment. Fewer than two infos produce no snap
      // lines.
      for (int i = 1; i < movementInfos.length; i++) {
        MovementInfo mi1 = movementInfos[i - 1];
        MovementInfo mi2 = movementInfos[i];
        if (gsc.acceptsSegment(mi1.getOriginalLocation(), mi2.getOriginalLocation())) {
          // Uses the original locations, so snap lines come from where the segment was before the
          // move. An axis counts as fixed only when both ends are fixed on it.
          addSnapLineForSegment(gsc, args, mi1.getOriginalLocation(), mi2.getOriginalLocation(), mi1.isHorizontallyFixed() && mi2.isHorizontallyFixed(), mi1.isVerticallyFixed() && mi2.isVerticallyFixed(), edge);
        }
      }
    }
  }

  private void addSnapLineForSegment(GraphSnapContext gsc, CollectGraphSnapLinesEventArgs args, PointD sn, PointD tn, boolean horizontallyFixed, boolean verticallyFixed, IEdge edge) {
    // The vertical test runs first and returns. A degenerate segment, where both ends are the same
    // point and fixed on both axes, yields only vertical snap lines. Example: sn=(10,0) and
    // tn=(10.05,80) differ by 0.05 in x, so the segment counts as vertical.
    if (horizontallyFixed && isWithinTolerance(sn.x, tn.x)) {
      addVerticalSegmentSnapLines(gsc, args, edge, sn.clone(), tn.clone());
      return;
    }
    if (verticallyFixed && isWithinTolerance(sn.y, tn.y)) {
      addHorizontalSegmentSnapLines(gsc, args, edge, sn.clone(), tn.clone());
    }
  }

  private boolean isWithinTolerance(double x, double y) {
    if (x == y) {
      return true;
    } else {
      // Example: 10 and 10.05 differ by 0.05, which is within tolerance; 10 and 10.2 differ by
      // 0.2, which is not.
      return Math.abs(y - x) < tolerance;
    }
  }

  /**
   * Creates and adds snap lines for an horizontal segment.
   * <p>
   * This implementation adds the following snap lines:
   * </p><p>
   * Above and below the center of the segment with a distance of {@link GraphSnapContext#getEdgeToEdgeDistance}
   * to the center line of the segment. These snap lines can be moved to grid and fixed distance snap lines as well
   * as orthogonal segments.
   * </p><p>
   * Above and below the center of the segment with a distance of {@link GraphSnapContext#getNodeToEdgeDistance} to
   * the center line of the segment. These snap lines can be moved to grid and fixed distance snap lines as well as
   * orthogonal nodes and orthogonal groups.
   * </p><p>A snap line for the center of the segment. This snap line can be moved to grid and fixed distance snap
   * lines as well as orthogonal segments.
   * </p>
   */
  protected void addHorizontalSegmentSnapLines(GraphSnapContext gsc, CollectGraphSnapLinesEventArgs args, IEdge edge, PointD sn, PointD tn) {
    double nodeToEdgeDistance = gsc.getNodeToEdgeDistance();
    double edgeToEdgeDistance = gsc.getEdgeToEdgeDistance();
    // The tuple's boolean marks orientation: false for a horizontal segment, true for a vertical
    // one.
    Object tag = Tuple.create(edge, false);
    // Example: sn=(0,50) and tn=(100,50) give center (50,50). With extension e the line spans x
    // from -e to 100+e.
    PointD center = new PointD(0.5 * (sn.x + tn.x), tn.y);
    double sourcePosition = Math.min(sn.x, tn.x) - gsc.getSnapLineExtension();
    double targetPosition = Math.max(sn.x, tn.x) + gsc.getSnapLineExtension();
    // A distance of zero adds no lines here.
    // Example: with distance 10 and center y 50, the TOP line is placed at y 60 and the BOTTOM
    // line at y 40.
    if (nodeToEdgeDistance > 0) {
      args.addFixedNodeSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.HORIZONTAL, SnapLineSnapType.TOP, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x, center.y + nodeToEdgeDistance), sourcePosition, targetPosition, tag, 0.4));
      args.addFixedNodeSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.HORIZONTAL, SnapLineSnapType.BOTTOM, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x, center.y - nodeToEdgeDistance), sourcePosition, targetPosition, tag, 0.4));
    }
    if (edgeToEdgeDistance > 0) {
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.HORIZONTAL, SnapLineSnapType.TOP, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x, center.y + edgeToEdgeDistance), sourcePosition, targetPosition, tag, 0.4));
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.HORIZONTAL, SnapLineSnapType.BOTTOM, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x, center.y - edgeToEdgeDistance), sourcePosition, targetPosition, tag, 0.4));
    }
    // The center line is always added, whatever the two distance settings are.
    args.addFixedSegmentSnapLine(new SnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.CENTER, SnapLine.SNAP_LINE_VARIABLE_LINE_KEY, center, tag, 0.2));
  }

  /**
   * Creates and adds snap lines for an vertical segment.
   * <p>
   * This implementation adds the following snap lines:
   * </p><p>
   * Left and right snap lines at the center of the segment. These snap lines
   * can be moved to orthogonal segments.
   * </p><p>
   * Left and right of the segment with a distance of {@link GraphSnapContext#getNodeToEdgeDistance} to the center line of
   * the segment. These snap lines can be moved to grid and fixed distance snap lines as well as orthogonal nodes and
   * orthogonal groups.
   * </p><p>
   * Left and right of the segment with a distance of {@link GraphSnapContext#getEdgeToEdgeDistance} to the center line of
   * the segment. These snap lines can be moved to grid and fixed distance snap lines as well as orthogonal segments.
   * </p>
   */
  protected void addVerticalSegmentSnapLines(GraphSnapContext gsc, CollectGraphSnapLinesEventArgs args, IEdge edge, PointD sn, PointD tn) {
    double nodeToEdgeDistance = gsc.getNodeToEdgeDistance();
    double edgeToEdgeDistance = gsc.getEdgeToEdgeDistance();
    Object tag = Tuple.create(edge, true);
    // The x of sn is used as the line's x because the segment was accepted as vertical within
    // tolerance.
    PointD center = new PointD(sn.x, 0.5 * (tn.y + sn.y));
    double sourcePosition = Math.min(sn.y, tn.y) - gsc.getSnapLineExtension();
    double targetPosition = Math.max(sn.y, tn.y) + gsc.getSnapLineExtension();
    // to support orthogonal segments
    args.addFixedSegmentSnapLine(new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.LEFT, SnapLine.SNAP_LINE_VARIABLE_LINE_KEY, center, tag, 0.2));
    args.addFixedSegmentSnapLine(new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.RIGHT, SnapLine.SNAP_LINE_VARIABLE_LINE_KEY, center, tag, 0.2));
    // As in the horizontal case, a node-to-edge distance of zero adds no lines here.
    if (nodeToEdgeDistance > 0) {
      args.addFixedNodeSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.VERTICAL, SnapLineSnapType.LEFT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x + nodeToEdgeDistance, center.y), sourcePosition, targetPosition, tag, 0.4));
      args.addFixedNodeSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.VERTICAL, SnapLineSnapType.RIGHT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x - nodeToEdgeDistance, center.y), sourcePosition, targetPosition, tag, 0.4));
    }
    if (edgeToEdgeDistance > 0) {
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.VERTICAL, SnapLineSnapType.LEFT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x + edgeToEdgeDistance, center.y), sourcePosition, targetPosition, tag, 0.4));
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(center, SnapLineOrientation.VERTICAL, SnapLineSnapType.RIGHT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(center.x - edgeToEdgeDistance, center.y), sourcePosition, targetPosition, tag, 0.4));
    }
  }
}
