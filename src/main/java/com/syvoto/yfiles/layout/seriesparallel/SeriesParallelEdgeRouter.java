/*
 * Builds bend-point lists for edges that leave a source node on its side, for orthogonal or
 * octilinear routing. The constructor sets two running offsets from RouteGeometry.
 * computeCoordinate picks the level at which an edge leaves, and for distributed ports it moves
 * the left or right offset, so calls share state and their order decides which edge gets which
 * level. needsBend decides whether an edge must detour around the routing bounds. routeStraight,
 * routeWithDescriptor and routeFromSource return YPoint lists, with octilinear runs adding
 * diagonal steps of the preferred octilinear spacing.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides logic to route edges on the side of their source node.
 */
class SeriesParallelEdgeRouter implements PathRouter {

    private final LayoutContext layoutContext;
    private final List<Object> items;
    private final SeriesParallelContext context;
    /**
     * Running offsets used by computeCoordinate: leftOffset grows by the edge-to-edge distance for
     * each edge heading left, and rightOffset shrinks by it for each edge heading right, so
     * successive edges from one distributed port get distinct levels.
     */
    double leftOffset;
    double rightOffset;

    public SeriesParallelEdgeRouter(List<Object> items, LayoutContext layoutContext, SeriesParallelContext context) {
        this.items = items;
        this.layoutContext = layoutContext;
        this.context = context;

        // In octilinear style rightOffset starts two preferred octilinear spacings below the
        // computed offset; that value stays only when SeriesParallelLayout.flag is false,
        // otherwise the assignment below replaces it with the plain offset.
        if (context.isOctilinear()) {
            this.leftOffset = 0;
            this.rightOffset = RouteGeometry.computeOffset(items, context.getGraph(), true, context, layoutContext) -
                    2 * context.getPreferredOctilinearSpacing();
            if (!SeriesParallelLayout.flag) {
                return;
            }
        }
        this.leftOffset = 0;
        this.rightOffset = RouteGeometry.computeOffset(items, context.getGraph(), true, context, layoutContext);
    }

    /**
     * Computes the vertical coordinate at which the given edge leaves its source.
     */
    @Override
    public double computeCoordinate(YPoint portLocation, YPoint cCenter, Edge source)
    {
        // At a fork the edge leaves at the port's own y and no offset is consumed.
        if (context.hasForkAtNode(source.source())) {
            return portLocation.getY();
        }

        double hopDistance = context.getMinEdgeToEdgeDistance();
        double nodeDistance = context.getMinNodeToEdgeDistance();
        // The diagonal is capped at half the horizontal distance between port and center; e.g.
        // spacing 10, port x 0, center x 12 gives min(10, 6) = 6.
        double slope = Math.min(context.getPreferredOctilinearSpacing(), Math.abs(portLocation.x-cCenter.x) * .5);
        double maxGap = RouteGeometry.computeMaxGap(this.items, context);
        // E.g. base 100, maxGap 5, node distance 15 and octilinear slope 6 give 100 + 15 + 6 = 121
        // before any offset.
        double coordinate = layoutContext.getBaseCoordinate() +
                Math.max(maxGap, nodeDistance) + (context.isOctilinear() ? slope : 0.0);
        if (context.isDistributedPort(source.source())){
            // distributed port: edges to the right and to the left use separate running offsets
            if (cCenter.getX() > portLocation.getX()){
                coordinate += rightOffset;
                rightOffset -= hopDistance;
                if (!SeriesParallelLayout.flag) {
                    return coordinate;
                }
            }
            // An edge whose center x equals its port x moves neither offset.
            if (cCenter.getX() < portLocation.getX()){
                coordinate += leftOffset;
                leftOffset += hopDistance;
            }
        }
        return coordinate;
    }

    @Override
    public List<Object> getObjects() {
        return this.items;
    }

    @Override
    public Node getSource(Edge e) {
        return e.source();
    }

    @Override
    public YPoint getSourcePoint(LayoutGraph graph, LayoutContext.EndpointInfo info) {
        return graph.getSourcePointAbs(info.getEdge());
    }

    @Override
    public YPoint getTargetPoint(LayoutGraph graph, LayoutContext.EndpointInfo info) {
        return info.getPoint();
    }

    /**
     * Routes straight to the given coordinate, with a diagonal ending if the routing is octilinear.
     */
    @Override
    public List<Object> routeStraight(double portLocation, double cCenter, double coordinate) {
        List path = new ArrayList();
        if (context.isOctilinear()) {
            LayoutContext.RoutingBounds routingBounds = this.layoutContext.getRoutingBounds();
            // The extent is measured from the target center to the lower bound when the port lies
            // left of the center, otherwise to the upper bound.
            double edgeExtend = Math.abs(cCenter - (portLocation < cCenter ?
                    routingBounds.getLowerBound() : routingBounds.getUpperBound()));
            double maxGap = Math.max(RouteGeometry.computeMaxGap(this.items, context), context.getMinNodeToEdgeDistance());
            // The diagonal shrinks when room is short: extent 30 and gap 12 give min(spacing, 18);
            // if the gap is not below the extent, the whole extent is used.
            double slope = Math.min(context.getPreferredOctilinearSpacing(), edgeExtend - (maxGap < edgeExtend ? maxGap : 0));

            // These two points make a 45-degree ending, first offset sideways by slope toward the
            // port, then down by slope onto the center; with flag true a third point at the plain
            // coordinate follows.
            path.add(new YPoint(cCenter + (portLocation < cCenter ? -slope : slope), coordinate));
            path.add(new YPoint(cCenter, coordinate + slope));
            if (!SeriesParallelLayout.flag) {
                return path;
            }
        }
        path.add(new YPoint(cCenter, coordinate));
        return path;
    }

    /**
     * Routes the edge around the side of the routing bounds to the target coordinate, orthogonally or
     * octilinearly depending on the routing style.
     */
    @Override
    public List<Object> routeWithDescriptor(double coordinate, double targetCoordinate, double port, EdgeLayoutDescriptor targetFirstSegmentLength){
        boolean flag = SeriesParallelLayout.flag;

        List path = new ArrayList();
        LayoutContext.RoutingBounds routingBounds = this.layoutContext.getRoutingBounds();
        double center = routingBounds.getMidpoint();
        double maxX = routingBounds.getUpperBound();
        double minX = routingBounds.getLowerBound();

        if (this.context.getRoutingStyle() == (byte)RoutingStyle.ORTHOGONAL.value()) {
            double spinePassLength = targetFirstSegmentLength.getMinimumFirstSegmentLength();
            double roomToTravel = this.context.getMinNodeToEdgeDistance();
            double nodeCoordinate = this.layoutContext.getBaseCoordinate();

            // Both alternatives require targetCoordinate < center, so the test means a target left
            // of center whose coordinate differs from the current one.
            if (coordinate > targetCoordinate && targetCoordinate < center || coordinate < targetCoordinate && targetCoordinate < center){
                // target left of the center: pass on the left side
                path.add(new YPoint(minX - spinePassLength, port));
                // The spine runs at minX minus the first segment length, down to the base
                // coordinate plus the node-to-edge distance, then across; with flag true the
                // right-side points are appended as well.
                path.add(new YPoint(minX - spinePassLength, nodeCoordinate + roomToTravel));
                if (!flag) {
                    path.add(new YPoint(targetCoordinate, nodeCoordinate + roomToTravel));
                    return path;
                }
            }
            // pass on the right side
            path.add(new YPoint(maxX + spinePassLength, port));
            // The right spine mirrors the left one at maxX plus the first segment length.
            path.add(new YPoint(maxX + spinePassLength, nodeCoordinate + roomToTravel));
            path.add(new YPoint(targetCoordinate, nodeCoordinate + roomToTravel));
            if (!flag) {
                return path;
            }
        }

        // octilinear: diagonals have a slope of 1.0
        double slope = context.getPreferredOctilinearSpacing();
        // The descending run turns back at this level, the base coordinate plus the minimum
        // node-to-edge distance.
        double level = layoutContext.getBaseCoordinate() + context.getMinNodeToEdgeDistance();

        // target left of the center: pass on the left side
        if (coordinate > targetCoordinate && targetCoordinate < center || coordinate < targetCoordinate && targetCoordinate < center){
            double baseCoordLeft = minX - targetFirstSegmentLength.getMinimumFirstSegmentLength();
            path.add(new YPoint(baseCoordLeft, port));
            // One diagonal step outward and down from the port, of length slope in each direction.
            path.add(new YPoint(baseCoordLeft - slope, port + slope));
            double distanceLeft = Math.abs((baseCoordLeft - slope) - targetCoordinate);
            // A full turn needs more than two slopes of horizontal room; e.g. slope 10, base -50,
            // target 0 gives |-60 - 0| = 60 > 20, so the path descends, turns and runs to the
            // target.
            if (distanceLeft > slope * 2) {
                // enough room: go down, turn back and run towards the target
                path.add(new YPoint(baseCoordLeft - slope, level));
                path.add(new YPoint(baseCoordLeft, level + slope));
                path.add(new YPoint(targetCoordinate - slope, level + slope));
                if (!flag) {
                    path.add(new YPoint(targetCoordinate, level + slope*2));
                    return path;
                }
            }
            // Otherwise the descent stops distanceLeft above level + 2*slope, so the last segment
            // is a 45-degree diagonal with horizontal and vertical length distanceLeft.
            path.add(new YPoint(baseCoordLeft - slope, level + slope*2 - distanceLeft));
            path.add(new YPoint(targetCoordinate, level + slope*2));
            if (!flag) {
                return path;
            }
        }

        // pass on the right side
        double baseCoordRight = maxX + targetFirstSegmentLength.getMinimumFirstSegmentLength();
        path.add(new YPoint(baseCoordRight, port));
        path.add(new YPoint(baseCoordRight + slope, port + slope));
        // Same room test as on the left side, measured from the outer spine at baseCoordRight +
        // slope.
        double distanceRight = Math.abs((baseCoordRight + slope) - targetCoordinate);
        if (distanceRight > slope * 2) {
            // enough room: go down, turn back and run towards the target
            path.add(new YPoint(baseCoordRight + slope, level));
            path.add(new YPoint(baseCoordRight, level + slope));
            path.add(new YPoint(targetCoordinate + slope, level + slope));
            if (!flag) {
                path.add(new YPoint(targetCoordinate, level + slope*2));
                return path;
            }
        }
        // As on the left, ending the descent early keeps the final segment at 45 degrees.
        path.add(new YPoint(baseCoordRight + slope, level + slope*2 - distanceRight));
        path.add(new YPoint(targetCoordinate, level + slope*2));
        return path;
    }

    @Override
    public boolean needsBend(double startCoord, double targetCoordinate, EdgeLayoutDescriptor targetFirstSegmentLength) {
        // True only when the target differs from the start by more than 0.01 and either lies
        // strictly inside the bounds or lies closer than baseSpace + slope to the bound it moves
        // toward; e.g. bounds 0..100, start 50, target 110, base 5, slope 10 gives |110 - 100| =
        // 10 < 15, so a bend is needed.
        double baseSpace = targetFirstSegmentLength.getMinimumFirstSegmentLength();
        double slope = context.isOctilinear() ? context.getPreferredOctilinearSpacing() : 0;
        LayoutContext.RoutingBounds routingBounds = this.layoutContext.getRoutingBounds();
        double minX = routingBounds.getLowerBound();
        double maxX = routingBounds.getUpperBound();
        // target within the bounds, or too close to the side that is passed
        return (Math.abs(targetCoordinate - startCoord) > .01 && ((minX < targetCoordinate && maxX > targetCoordinate) ||
                (Math.abs(targetCoordinate - (targetCoordinate > startCoord ? maxX : minX)) < (baseSpace + slope))));
    }

    /**
     * Routes the edge from its exit coordinate at the source to the target coordinate.
     */
    @Override
    public List<Object> routeFromSource(Edge e, double exitCoordinate, double targetCoordinate) {
        List path = new ArrayList();

        double maxDepth = RouteGeometry.computeBase(this.items, true, context);
        double minimumFirstSegmentLength = context.getEdgeLayoutDescriptor(e).getMinimumFirstSegmentLength();

        // Coordinates within 0.01 of each other yield an empty path.
        if (Math.abs(targetCoordinate - exitCoordinate) > .01){
            double dropLevel = this.layoutContext.getBaseCoordinate();

            if (context.hasForkAtNode(this.getSource(e))) {
                // From a fork the edge goes straight to one point at the target, lowered by the
                // larger of maxDepth and the first segment length; with flag true the two points
                // below are added too.
                path.add(new YPoint(targetCoordinate, dropLevel + Math.max(maxDepth, minimumFirstSegmentLength)));
                if (!SeriesParallelLayout.flag) {
                    return path;
                }
            }
            // Otherwise the edge drops by the first segment length at its exit, then moves to the
            // target a further maxDepth down.
            path.add(new YPoint(exitCoordinate, dropLevel + minimumFirstSegmentLength));
            path.add(new YPoint(targetCoordinate, dropLevel + minimumFirstSegmentLength + maxDepth));
        }
        return path;
    }
}
