/*
 * Proposes snap results for a bend dragged to a new location, drawing on two independent sources.
 * The snap line pass searches the context's fixed-segment and additional orthogonal lines near the
 * location and adds a weakly weighted result for each line within snap distance. The grid pass
 * asks a grid constraint provider for the nearest grid position and turns it into strongly
 * weighted point or line results. Every candidate goes into the event's result collection, and
 * nothing here picks a winner.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.Internal;

import java.util.Iterator;

/**
 * Implementation of {@link com.syvoto.yfiles.view.input.IBendSnapResultProvider}.
 *
 * This implementation provides grid snapping and snap line snapping for the bends of an edge.
 */
@Deprecated
@Internal
public final  class BendSnapResultProvider implements IBendSnapResultProvider
{
	/**
	 * The class has no fields, so this one shared object can serve every bend and context.
	 */
	@Deprecated
	@Internal
	public static final IBendSnapResultProvider INSTANCE = new BendSnapResultProvider();

	@Override
	public final void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs e, PointD newLocation, IBend bend) {
    if (context.isSnappingBendsToSnapLinesEnabled()) {
      snapToSnapLines(context, e, newLocation, bend);
    }
    // Grid results are collected only when a grid type is configured and the context's snapping
    // flags are all zero; any snap line results from the previous step stay in the collection
    // either way.
    if (!GridSnapTypes.NONE.equals(context.getGridSnapType()) && context.getSnappingFlags() == 0) {
      snapToGrid(context, e, newLocation, bend);
    }

  }

  static final void snapToSnapLines(GraphSnapContext context, CollectSnapResultsEventArgs e, PointD newLocation, IBend bend) {
    boolean earlyExit = MultiplexingInputMode.earlyExit;
    double x = newLocation.x;
    double y = newLocation.y;

    // The query area is a square with sides twice the snap distance, centered on the location: a
    // snap distance of 5 at (30,47) covers (25,42) to (35,52).
    RectD area = RectD.fromCenter(newLocation, new SizeD(e.getSnapDistance() * 2, e.getSnapDistance() * 2));

    // fixed segment snap lines; the next iterator is only taken once the current one is exhausted
    Iterator iterator = context.getFixedSegmentSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.HORIZONTAL, area).iterator();
    // The sources are visited in this order: horizontal fixed, vertical fixed, horizontal
    // additional, then vertical additional. A break on earlyExit skips the reassignment, so the
    // following loop keeps reading the iterator it was handed.
    while (true) {
      if (iterator.hasNext()) {
        addSnapLineResult((OrthogonalSnapLine) iterator.next(), x, y, e, bend);
        if (earlyExit) {
          break;
        }
        continue;
      }
      iterator = context.getFixedSegmentSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.VERTICAL, area).iterator();
      break;
    }
    while (true) {
      if (iterator.hasNext()) {
        addSnapLineResult((OrthogonalSnapLine) iterator.next(), x, y, e, bend);
        if (earlyExit) {
          break;
        }
        continue;
      }
      iterator = context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.HORIZONTAL, area).iterator();
      break;
    }

    // additional snap lines
    while (true) {
      if (iterator.hasNext()) {
        addSnapLineResult((OrthogonalSnapLine) iterator.next(), x, y, e, bend);
        if (earlyExit) {
          break;
        }
        continue;
      }
      iterator = context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.VERTICAL, area).iterator();
      break;
    }
    while (iterator.hasNext()) {
      addSnapLineResult((OrthogonalSnapLine) iterator.next(), x, y, e, bend);
      if (earlyExit) {
        break;
      }
    }
  }

  /**
   * Minimum and maximum bound the line's extent along its own direction. A horizontal line
   * therefore checks x against them and measures the gap in y, while any other line checks y and
   * measures the gap in x. For example, a horizontal line at y=50 spanning x 0 to 100, a bend at
   * (30,47) and a snap distance of 5 give d=3 and a result at (30,50) with weight 0.1.
   */
  private static void addSnapLineResult(OrthogonalSnapLine snapLine, double x, double y, CollectSnapResultsEventArgs e, IBend bend) {
    double maxY = snapLine.getMaximum();
    double minY = snapLine.getMinimum();

    if (snapLine.getOrientation() == SnapLineOrientation.HORIZONTAL) {
      if (!(minY <= x && maxY >= x)) {
        return;
      }
      double d = snapLine.getCoordinates().y - y;
      // The test is strict, so a gap exactly equal to the snap distance is rejected; d keeps its
      // sign and becomes the result's delta.
      if (Math.abs(d) < e.getSnapDistance()) {
        e.addSnapResult(new SnapLineResult(
          0.1, d,
          snapLine.getTag(), snapLine,
          new PointD(x, snapLine.getCoordinates().y), bend));
      }
      if (!MultiplexingInputMode.earlyExit) {
        return;
      }
    }
    if (minY <= y && maxY >= y) {
      double d = snapLine.getCoordinates().x - x;
      if (Math.abs(d) < e.getSnapDistance()) {
        e.addSnapResult(new SnapLineResult(
          0.1, d,
          snapLine.getTag(), snapLine,
          new PointD(snapLine.getCoordinates().x, y), bend));
      }
    }
  }

  private void snapToGrid(GraphSnapContext context, CollectSnapResultsEventArgs e, PointD newLocation, IBend bend) {
    snapToGridConstraints(context, e, newLocation, bend);
  }

  /**
   * The provider set on the snap context wins, and a lookup in the input mode context happens only
   * when it is null. snapToGrid moves the copy to the nearest grid position on both axes, which
   * leaves newLocation intact for the distance comparison, and results are added only when it
   * returns true.
   */
  private void snapToGridConstraints(GraphSnapContext context, CollectSnapResultsEventArgs e, PointD newLocation, IBend bend) {
    //check whether a grid constraint provider snaps the location
    MutablePoint tempPoint = new MutablePoint();
    PointExtensions.relocate(tempPoint, newLocation);
    IGridConstraintProvider snappable = context.getBendGridConstraintProvider();
    snappable = snappable != null ? snappable : LookupExtensions.lookup(IGridConstraintProvider.class, e.getContext());
    if (snappable != null && snappable.snapToGrid(e.getContext(), bend, tempPoint, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
      addGridSnapResults(tempPoint, newLocation, context, e, snappable, bend, this);
    }
  }

  /**
   * Adds at most one point result, one vertical-line result and one horizontal-line result.
   * Without earlyExit, the first result added ends the method.
   */
  static final <T> void addGridSnapResults(MutablePoint tempPoint, PointD newLocation, GraphSnapContext context, CollectSnapResultsEventArgs e, IGridConstraintProvider<T> snappable, T bend, Object sourceItem) {
    boolean earlyExit = MultiplexingInputMode.earlyExit;
    //test if the constraint position is actually within the required distance
    PointD difference = PointD.subtract(PointExtensions.toPointD(tempPoint), newLocation);

    // Each axis snaps on its own when the grid position is strictly closer than the grid snap
    // distance: with a distance of 10, a difference of (4,-12) snaps x only.
    boolean snapX = Math.abs(difference.x) < context.getGridSnapDistance();
    boolean snapY = Math.abs(difference.y) < context.getGridSnapDistance();
    if (snapX && snapY && (GridSnapTypes.GRID_POINTS.equals(context.getGridSnapType().and(GridSnapTypes.GRID_POINTS))
      || GridSnapTypes.LINES.equals(context.getGridSnapType().and(GridSnapTypes.LINES)))) {
      PointD newPoint = new PointD(e.getNewLocation().x + difference.x, e.getNewLocation().y + difference.y);
      e.addSnapResult(SnapResult.createPointSnapResult(newPoint, 1000.0, bend,
        new GridConstraintPoint<T>(snappable, newPoint), SnapTypes.SNAPPED_XY));
      if (!earlyExit) {
        return;
      }
    }
    if (snapX) {
      if (GridSnapTypes.VERTICAL_LINES.equals(context.getGridSnapType().and(GridSnapTypes.VERTICAL_LINES))) {
        PointD newPoint = new PointD(e.getNewLocation().x + difference.x, e.getNewLocation().y);
        // The line runs from the grid point one vertical grid width toward the event's location,
        // or both ways when the y values match: grid y 100, width 20 and location y 107 give 100
        // to 120, while location y 93 gives 80 to 100.
        double minY = e.getNewLocation().y > tempPoint.getY() ? tempPoint.getY() : tempPoint.getY() - snappable.getVerticalGridWidth();
        double maxY = e.getNewLocation().y < tempPoint.getY() ? tempPoint.getY() : tempPoint.getY() + snappable.getVerticalGridWidth();
        PointBasedSnapLine snapLine = new PointBasedSnapLine(tempPoint,
          SnapLineOrientation.VERTICAL, SnapLineSnapTypes.CENTER,
          SnapLine.SNAP_LINE_FIXED_LINE_KEY, PointExtensions.toPointD(tempPoint), minY, maxY, sourceItem, 500.0);
        e.addSnapResult(new SnapLineResult(1000.0, difference.x, bend,
          snapLine, newPoint, bend));
        if (!earlyExit) {
          return;
        }
      }
    }
    if (snapY) {
      if (GridSnapTypes.HORIZONTAL_LINES.equals(context.getGridSnapType().and(GridSnapTypes.HORIZONTAL_LINES))) {
        PointD newPoint = new PointD(e.getNewLocation().x, e.getNewLocation().y + difference.y);
        double minX = e.getNewLocation().x > tempPoint.getX() ? tempPoint.getX() : tempPoint.getX() - snappable.getHorizontalGridWidth();
        double maxX = e.getNewLocation().x < tempPoint.getX() ? tempPoint.getX() : tempPoint.getX() + snappable.getHorizontalGridWidth();
        PointBasedSnapLine snapLine = new PointBasedSnapLine(tempPoint,
          SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.CENTER,
          SnapLine.SNAP_LINE_FIXED_LINE_KEY, PointExtensions.toPointD(tempPoint), minX, maxX, sourceItem, 500.0);
        e.addSnapResult(new SnapLineResult(1000.0, difference.y, bend,
          snapLine, newPoint, bend));
      }
    }

  }

}
