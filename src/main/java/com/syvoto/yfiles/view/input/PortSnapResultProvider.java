/*
 * Collects snap results for a port being moved to a given location. It gathers fixed port snap
 * lines and additional snap lines of both orientations from the GraphSnapContext within a square
 * around the location, and turns each line that is close enough into a SnapLineResult on the event
 * args. It then adds grid results when grid snapping is active. Line results come from
 * addLineSnapResult, which measures the signed offset from the location to the line. Grid results
 * come from asking an IGridConstraintProvider for the snapped point and passing it to
 * BendSnapResultProvider.addGridSnapResults. The class holds no state, so the shared INSTANCE can
 * serve every call.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.Internal;

import java.util.Iterator;

/**
 * Default implementation of the {@link IPortSnapResultProvider} that can be used to provide custom port
 * snap results.
 * @see CollectSnapResultsEventArgs
 */
@Deprecated
@Internal
public final class PortSnapResultProvider implements IPortSnapResultProvider {
  /**
   * A singleton instance of this class
   */
  @Deprecated
  @Internal
  public static final IPortSnapResultProvider INSTANCE = new PortSnapResultProvider();

  /**
   * Invoked when snap results should be collected.
   * <blockquote>
   * Note that this implementation invokes the following callbacks on the {@link GraphSnapContext}:
   * 
   * <ul>
   * <li>{@link GraphSnapContext#getFixedPortSnapLines(SnapLineOrientation, SnapLineSnapTypes, RectD)}
   * <li>{@link GraphSnapContext#getAdditionalSnapLines(SnapLineOrientation, SnapLineSnapTypes, RectD)}
   * <li>{@link GraphSnapContext#getGridSnapType()}.
   * <li>{@link GraphSnapContext#getGridSnapSuppressionCount()}.
   * <li>{@link GraphSnapContext#getPortGridConstraintProvider()}.
   * </ul>
   * </blockquote>
   * @param context The graph snapping context
   * @param args The event args
   * @param location The location to perform the snap result calculation
   */
  @Override
  public final void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD location,
                                 IPort port) {
    double x = location.x;
    double y = location.y;

    //fixed node port snap lines
    RectD bufferRect = RectD.fromCenter(location, new SizeD(2 * args.getSnapDistance(), 2 * args.getSnapDistance()));

    // The query rectangle's side length is twice the snap distance, so a distance of 10 at (100, 50)
    // spans 90..110 by 40..60; only lines the context returns for this rectangle are tested.
    Iterable<OrthogonalSnapLine> horizontalLines = context.getFixedPortSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.ALL, bufferRect);
    for (OrthogonalSnapLine l : horizontalLines) {
      // All four loops pass false for both restriction flags, so each line is tested solely
      // according to its own orientation.
      addLineSnapResult(l, false, false, x, y, args, port);
    }
    Iterable<OrthogonalSnapLine> verticalLines = context.getFixedPortSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.ALL, bufferRect);
    for (OrthogonalSnapLine l : verticalLines) {
      addLineSnapResult(l, false, false, x, y, args, port);
    }

    //additional snap lines
    Iterable<OrthogonalSnapLine> horizontalAddLines = context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.ALL, bufferRect);
    for (OrthogonalSnapLine l : horizontalAddLines) {
      addLineSnapResult(l, false, false, x, y, args, port);
    }
    Iterable<OrthogonalSnapLine> verticalAddLines = context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.ALL, bufferRect);
    for (OrthogonalSnapLine l : verticalAddLines) {
      addLineSnapResult(l, false, false, x, y, args, port);
    }

    // Grid snapping is skipped when the grid type is NONE or while the suppression count is
    // nonzero.
    if (!(GridSnapTypes.NONE.equals(context.getGridSnapType())) && (context.getGridSnapSuppressionCount() == 0)) {
      snapToGrid(context, args, location, port);
    }
  }

  private void snapToGrid(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD location, IPort port) {
    MutablePoint newPosition = new MutablePoint();
    // The provider works on a mutable copy, so location keeps the unsnapped position for computing
    // offsets later.
    PointExtensions.relocate(newPosition, location);

    IGridConstraintProvider provider = context.getPortGridConstraintProvider();
    if (provider == null) {
      // Without a port-specific provider on the snap context, the code falls back to one found in
      // the input mode context's lookup; if none exists, no grid result is added.
      provider = LookupExtensions.<IGridConstraintProvider>lookup(IGridConstraintProvider.class, args.getContext());
    }

    // snapToGrid moves newPosition to the nearest grid point on both axes, and results are added
    // only when it reports success.
    if ((provider != null) && provider.snapToGrid(args.getContext(), port, newPosition, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
      BendSnapResultProvider.addGridSnapResults(newPosition, location, context, args, provider, port, this);
    }
  }

  private void addLineSnapResult(OrthogonalSnapLine line, boolean onlyVertical, boolean onlyHorizontal, double x, double y, CollectSnapResultsEventArgs args, IPort port) {
    // Only lines whose perpendicular offset is strictly below the snap distance produce a result.
    double shortestDistance = args.getSnapDistance();
    double start = line.getRangeStart();
    double end = line.getRangeEnd();
    if (line.getOrientation() == SnapLineOrientation.HORIZONTAL) {
      // A horizontal line applies only if x lies within its range, bounds included.
      if (onlyHorizontal || !(start <= x && end >= x)) {
        return;
      }
      // The offset is signed in y: a line at y = 53 with the port at y = 50 gives 3, which passes
      // for a snap distance of 10, and the snapped point becomes (x, 53).
      double newDistance = line.getCoordinates().y - y;
      if (Math.abs(newDistance) < shortestDistance) {
        args.addSnapResult(new SnapLineResult(0.1, newDistance, line.getTag(), line, new PointD(x, line.getCoordinates().y), port));
      }
      // Unless MultiplexingInputMode.debugEnabled is set, processing of a horizontal line ends
      // here and never reaches the vertical test below.
      if (!MultiplexingInputMode.debugEnabled)
        return;
    }

    if (!onlyVertical) {
      if (start <= y && end >= y) {
        // For vertical lines the range is compared with y and the offset is taken in x, and the
        // snapped point keeps the original y.
        double newDistance = line.getCoordinates().x - x;
        if (Math.abs(newDistance) < shortestDistance) {
          args.addSnapResult(new SnapLineResult(0.1, newDistance, line.getTag(), line, new PointD(line.getCoordinates().x, y), port));
        }
      }
    }
  }
}
