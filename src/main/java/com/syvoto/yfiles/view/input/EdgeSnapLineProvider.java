/*
 * Supplies snap lines built from the original locations of an edge's horizontal and vertical
 * segments. addSnapLines walks consecutive pairs of the edge's movement infos. addSegmentSnapLines
 * then uses the fixed flags and a 0.1 coordinate tolerance to decide whether a pair is a vertical
 * or a horizontal segment. The matching protected method registers fixed-distance lines toward
 * nodes and toward other segments on both sides, plus a center line through the segment's
 * midpoint. All of these lines are tagged with the edge and an orientation flag. Several branches
 * behave differently when the shared MultiplexingInputMode.controlFlag is set.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Tuple;

/**
 * An implementation of {@link com.syvoto.yfiles.view.input.ISnapLineProvider} that adds snap lines
 * for horizontal and vertical edge segments.
 */
public class EdgeSnapLineProvider
  implements ISnapLineProvider
{
  /**
   * Singleton instance.
   */
  @Deprecated
  @Internal
  public static final EdgeSnapLineProvider INSTANCE = new EdgeSnapLineProvider();

  /**
   * Tolerance for the coordinate matching.
   */
  private static final double SNAP_TOLERANCE = 0.1;

  @Override
  public void addSnapLines(
    final GraphSnapContext context,
    final CollectGraphSnapLinesEventArgs args,
    IModelItem item)
  {
    final boolean controlFlag = MultiplexingInputMode.controlFlag;
    if (item instanceof IEdge) {
      IEdge edge = (IEdge) item;
      IListEnumerable<MovementInfo> movementInfos = context.getMovementInfos(edge);
      // Pairs (i-1, i) form the segments; with fewer than two movement infos the loop never runs
      // and no lines are added.
      for (int i = 1; i < movementInfos.size(); i++) {
        MovementInfo previous = movementInfos.getItem(i - 1);
        MovementInfo current = movementInfos.getItem(i);
        // Only original locations are used, and only pairs accepted by context.isSnapLineSegment produce snap
        // lines.
        if (context.isSnapLineSegment(previous.getOriginalLocation(), current.getOriginalLocation())) {
          // A segment can count as vertical only if both ends are horizontally fixed, and as
          // horizontal only if both are vertically fixed.
          addSegmentSnapLines(context, args, previous.getOriginalLocation(), current.getOriginalLocation(), (
            previous.isHorizontallyFixed() && current.isHorizontallyFixed()), (
              previous
                .isVerticallyFixed() && current.isVerticallyFixed()), edge);
        }
        // With the flag set, the loop stops after the first pair, so only the first segment is
        // ever considered.
        if (controlFlag) {
          break;
        }
      }
    }
  }

  private void addSegmentSnapLines(
    final GraphSnapContext context,
    final CollectGraphSnapLinesEventArgs args,
    final PointD lp,
    final PointD tp,
    boolean h,
    boolean v,
    IEdge edge)
  {
    // Matching x coordinates mean a vertical segment. For a degenerate pair such as (5, 0) and (5,
    // 0) both tests pass: without the control flag the return leaves only vertical lines, and with
    // it both kinds are added.
    if (h && isWithinTolerance(lp.x, tp.x)) {
      addVerticalSegmentSnapLines(context, args, edge, lp, tp);
      if (!MultiplexingInputMode.controlFlag) {
        return;
      }
    }

    if (v && isWithinTolerance(lp.y, tp.y)) {
      addHorizontalSegmentSnapLines(context, args, edge, lp, tp);
    }
  }

  private boolean isWithinTolerance(double a, double b) {
    // The exact check covers equal infinities, whose difference is NaN and would fail the
    // tolerance test. Otherwise 5.0 and 5.05 match (difference 0.05), while 5.0 and 5.2 do not.
    if (a == b) {
      return true;
    }
    return Math.abs(b - a) < SNAP_TOLERANCE;
  }

  /**
   * Adds {@link com.syvoto.yfiles.view.input.PointBasedSnapLine}s for fixed node and edge distances
   * as well as an {@link com.syvoto.yfiles.view.input.OrthogonalSnapLine} for a centered snapping
   * into and out of an edge segment.
   * @param context the snap context
   * @param args the event arguments to collect the snap lines
   * @param owner the owner of the currently moved handle
   * @param start the starting point of the source segment
   * @param end the end point of the source segment
   */
  protected void addHorizontalSegmentSnapLines(
    final GraphSnapContext context,
    final CollectGraphSnapLinesEventArgs args,
    IEdge owner,
    final PointD start,
    final PointD end)
  {
    // A node distance of 0 still adds its two lines, with their points equal to p, whereas an edge
    // distance of 0 or less adds none.
    final double nodeToEdgeDistance = context.getNodeToEdgeDistance();
    final double edgeToEdgeDistance = context.getEdgeToEdgeDistance();

    // The tag pairs the edge with false for horizontal segments; the vertical variant uses true.
    final Tuple tag = Tuple.create(owner, false);
    // For start (10, 50) and end (90, 50), p is (50, 50). The end's y is used, which matches the
    // start's y within the tolerance.
    final PointD p = new PointD((start.x + end.x) * 0.5, end.y);

    // With an extension of 40, the lines span x from -30 to 130, whichever end is leftmost.
    double x0 = Math.min(start.x, end.x) - context.getSnapLineExtension();
    double x1 = Math.max(start.x, end.x) + context.getSnapLineExtension();

    // With a node distance of 20, the TOP line gets point (50, 70) and the BOTTOM line gets (50,
    // 30), offset +20 and -20 in y from p.
    if (nodeToEdgeDistance >= 0) {
      //Snapping to fixed node distances
      args.addFixedNodeSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.HORIZONTAL,
          SnapLineSnapTypes.TOP, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(p.x, p.y + nodeToEdgeDistance),
          x0, x1, tag, 0.4));
      args.addFixedNodeSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.HORIZONTAL,
          SnapLineSnapTypes.BOTTOM, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY, new PointD(p.x, p.y - nodeToEdgeDistance),
          x0, x1, tag, 0.4));
    }

    if (edgeToEdgeDistance > 0) {
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.HORIZONTAL,
          SnapLineSnapTypes.TOP, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
          new PointD(p.x, p.y + edgeToEdgeDistance),
          x0, x1, tag, 0.4));
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.HORIZONTAL,
          SnapLineSnapTypes.BOTTOM, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
          new PointD(p.x, p.y - edgeToEdgeDistance),
          x0, x1, tag, 0.4));
    }

    // Added regardless of the distance settings, so every horizontal segment yields at least this
    // center line through p.
    args.addFixedSegmentSnapLine(new OrthogonalSnapLine(SnapLineOrientation.HORIZONTAL,
        SnapLineSnapTypes.CENTER, SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
        p, tag, 0.2));
  }

  /**
   * Adds {@link com.syvoto.yfiles.view.input.PointBasedSnapLine}s for fixed node and edge distances
   * as well as an {@link com.syvoto.yfiles.view.input.OrthogonalSnapLine} for a centered snapping
   * into and out of an edge segment.
   * @param context the snap context
   * @param args the event arguments to collect the snap lines
   * @param owner the owner of the currently moved handle
   * @param start the starting point of the source segment
   * @param end the end point of the source segment
   */
  protected void addVerticalSegmentSnapLines(
    final GraphSnapContext context,
    final CollectGraphSnapLinesEventArgs args,
    IEdge owner,
    final PointD start,
    final PointD end)
  {
    final double nodeToEdgeDistance = context.getNodeToEdgeDistance();
    final double edgeToEdgeDistance = context.getEdgeToEdgeDistance();

    final Tuple tag = Tuple.create(owner, true);
    // Mirrors the horizontal case with x and y swapped. For (40, 0) to (40, 100), p is (40, 50),
    // LEFT lines add the distance to x and RIGHT lines subtract it.
    final PointD p = new PointD(start.x, (end.y + start.y) * 0.5);

    double y0 = Math.min(start.y, end.y) - context.getSnapLineExtension();
    double y1 = Math.max(start.y, end.y) + context.getSnapLineExtension();

    if (nodeToEdgeDistance >= 0) {
      //Snapping to fixed node distances
      args.addFixedNodeSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.VERTICAL,
                                        SnapLineSnapTypes.LEFT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
                                        new PointD(p.x + nodeToEdgeDistance, p.y),
                                        y0, y1, tag, 0.4));
      args.addFixedNodeSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.VERTICAL,
                                        SnapLineSnapTypes.RIGHT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
                                        new PointD(p.x - nodeToEdgeDistance, p.y),
                                        y0, y1, tag, 0.4));
    }

    if (edgeToEdgeDistance > 0) {
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.VERTICAL,
                                        SnapLineSnapTypes.LEFT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
                                        new PointD(p.x + edgeToEdgeDistance, p.y),
                                        y0, y1, tag, 0.4));
      args.addFixedSegmentSnapLine(new PointBasedSnapLine(p, SnapLineOrientation.VERTICAL,
                                        SnapLineSnapTypes.RIGHT, SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
                                        new PointD(p.x - edgeToEdgeDistance, p.y),
                                        y0, y1, tag, 0.4));
    }

    // Always added, like the horizontal center line.
    args.addFixedSegmentSnapLine(new OrthogonalSnapLine(SnapLineOrientation.VERTICAL,
                                       SnapLineSnapTypes.CENTER, SnapLine.SNAP_LINE_VARIABLE_LINE_KEY, p, tag, 0.2));
  }
}
