/*
 * Collects snap results for a port that is moved to a given absolute location. It asks the snap
 * context for fixed port snap lines and additional snap lines of both orientations inside a square
 * around that location. Each line within the snap distance becomes a line snap result. When grid
 * snapping is not NONE and context.getMovedNodeCount() is zero, a grid candidate is also passed to GridSnapResults.addGridSnapResult.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.GridSnapType;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IPort;

final class PortSnapResultProvider implements IPortSnapResultProvider {
    public static final IPortSnapResultProvider INSTANCE = new PortSnapResultProvider();

    @Override
    public final void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD absoluteLocation, IPort port) {
        //gets all horizontal and vertical snap lines (fixed or additional) within the search bounds around the
        //original coordinates and checks whether they create a snap result
        double oldX = absoluteLocation.x;
        double oldY = absoluteLocation.y;

        // check the fixed snap lines
        RectD searchBounds =
                RectD.fromCenter(absoluteLocation, new SizeD(2 * args.getSnapDistance(), 2 * args.getSnapDistance()));
        // The search square is twice the snap distance wide and high, so it reaches the snap
        // distance on each side. Each query gets its own clone, so a query that changes the rectangle it
        // receives cannot affect the next one.
        for(SnapLine horizontalLine : context.getFixedPortSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.ALL,
                searchBounds.clone())) {
            // Both restriction flags are false on every call in this class, so lines of either
            // orientation may produce results.
            addSnapLineResult(horizontalLine, false, false, oldX, oldY, args, port);
        }
        for(SnapLine verticalLine : context.getFixedPortSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapType.ALL,
                searchBounds.clone())) {
            addSnapLineResult(verticalLine, false, false, oldX, oldY, args, port);
        }

        // check the free snap lines
        for(SnapLine horizontalLine : context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL,
                SnapLineSnapType.ALL, searchBounds.clone())) {
            addSnapLineResult(horizontalLine, false, false, oldX, oldY, args, port);
        }
        for(SnapLine verticalLine : context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL,
                SnapLineSnapType.ALL, searchBounds.clone())) {
            addSnapLineResult(verticalLine, false, false, oldX, oldY, args, port);
        }

        // check the grid lines
        if (!GridSnapType.NONE.equals(context.getGridSnapType()) && context.getMovedNodeCount() == 0) {
            addGridSnapResult(context, args, absoluteLocation, port);
        }
    }

    //
    // checks if a snap result can be created on the grid lines
    //
    private void addGridSnapResult(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD absoluteLocation,
            IPort port) {
        Point gridPoint = new Point();
        gridPoint.set(absoluteLocation);

        // use the specific grid constraint provider for ports, if available
        IGridConstraintProvider gcp = context.getPortGridConstraintProvider();
        // A port-specific grid constraint provider takes precedence; only when it is absent is a
        // general one looked up from the event's context.
        if (gcp == null) {
            gcp = args.getContext().lookup(IGridConstraintProvider.class);
        }

        // the point could be snapped to the grid
        if (gcp != null &&
                gcp.snapToGrid(args.getContext(), port, gridPoint, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
            // snapToGrid adjusts gridPoint in place, and only when it reports success are the
            // snapped point and the original location passed on.
            GridSnapResults.addGridSnapResult(gridPoint, absoluteLocation,
                    context, args, gcp, port, this);
        }
    }

    //
    // checks if a snap result can be created for the snap line
    //
    private void addSnapLineResult(
            SnapLine snapLine,
            boolean restrictXResults,
            boolean restrictYResults, double oldXcoordinate, double oldYcoordinate, CollectSnapResultsEventArgs args,
            IPort port)    {

        double searchRadius = args.getSnapDistance();
        //check if snapLine would generate a snap result
        if (SnapLineOrientation.HORIZONTAL.equals(snapLine.getOrientation())) {
            //only for y snapping
            if (!restrictYResults && (snapLine.getFrom() <= oldXcoordinate) &&
                    (snapLine.getTo() >= oldXcoordinate)) {
                // A horizontal line fixes y, so it counts only when the old x lies in its from/to
                // span. Example: a line at y=100 spanning x 0..200, an old point (50, 97) and a
                // snap distance of 5 give a distance of 3, below 5, so a result at (50, 100) is
                // added.
                double distance = snapLine.getCoordinates().y - oldYcoordinate;
                // The comparison is strict, so a line exactly the snap distance away produces no
                // result.
                if (Math.abs(distance) < searchRadius) {
                    args.addSnapResult(new SnapLineSnapResult(0.1, distance,
                            snapLine.getTag(), snapLine,
                            new PointD(oldXcoordinate, snapLine.getCoordinates().y), port));
                }
            }
        } else {
            //only for x snapping
            if (!restrictXResults && (snapLine.getFrom() <= oldYcoordinate) &&
                    (snapLine.getTo() >= oldYcoordinate)) {
                double distance = snapLine.getCoordinates().x - oldXcoordinate;
                if (Math.abs(distance) < searchRadius) {
                    args.addSnapResult(new SnapLineSnapResult(0.1, distance,
                            snapLine.getTag(), snapLine,
                            new PointD(snapLine.getCoordinates().x, oldYcoordinate), port));
                }
            }
        }
    }
}
