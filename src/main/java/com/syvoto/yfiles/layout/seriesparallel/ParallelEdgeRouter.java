/*
 * Computes the bend points of edges that run from a source down to a target at a shared base
 * level. The constructor precomputes an offset for leftward edges. Each edgeOffset call hands out
 * one vertical level, so an edge's level depends on how many edges of the same direction were
 * requested before it. createBends, createOrthogonalPath and createEdgePath build point lists from
 * those levels, with 45-degree corners when the settings ask for octilinear routing.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds mutable per-group counters, so the order of edgeOffset calls decides which level each edge
 * gets.
 */
class ParallelEdgeRouter implements PathRouter {

    private final List<Object> items;
    private final LayoutContext layout;
    private final SeriesParallelContext settings;
    /**
     * Distance above the bound for the next leftward edge; it shrinks by the edge spacing after
     * each such edge.
     */
    double offset;
    /**
     * Distance above the bound for the next rightward edge; it grows by the edge spacing after
     * each one.
     */
    double accumulated;


    public ParallelEdgeRouter(final List<Object> items, final LayoutContext layout,
                              final SeriesParallelContext settings) {
        this.items = items;
        this.layout = layout;
        this.settings = settings;
        if(settings.isOctilinear()) {
            // Octilinear mode reserves two diagonal corners of the preferred spacing, so an edge
            // space of 50 and a spacing of 10 give an offset of 30.
            this.offset = RouteGeometry.calculateEdgeSpace(items, settings.getGraph(), false, settings, layout)
                    - settings.getPreferredOctilinearSpacing() * 2.0d;
            this.accumulated = 0.0;
        } else {
            this.offset = RouteGeometry.calculateEdgeSpace(items, settings.getGraph(), false, settings, layout);
            this.accumulated = 0.0d;
        }
    }


    @Override
    public double edgeOffset(final YPoint start, final YPoint end,
                             final Edge path) {
        // Edges ending at a fork keep the y of their end point and leave both counters untouched.
        if (settings.hasForkAtNode(path.target())) {
            return end.getY();
        }

        final double spacing = settings.getMinEdgeToEdgeDistance();
        final double nodeSpacing = settings.getMinNodeToEdgeDistance();
        // The diagonal step is capped at half the horizontal distance so that two corners fit:
        // start x 0, end x 12 and preferred 10 give 6.
        final double octilinearSpacing = Math.min(settings.getPreferredOctilinearSpacing(),
                0.5d * Math.abs(start.x - end.x));
        final double nodeUpperBound = RouteGeometry.calculateNodeUpperBound(items, settings);
        final double bound = layout.getBaseLevel() - Math.max(nodeUpperBound, nodeSpacing)
                - (settings.isOctilinear() ? octilinearSpacing : 0.0);
        if(settings.isDistributedPort(path.target())) {
            // With bound 100 and spacing 10, successive rightward edges get 100, 90 and 80.
            if (end.getX() > start.getX()) {
                // edges to the right are stacked upwards from the bound
                final double edgeUpperBound = bound - accumulated;
                accumulated += spacing;
                return edgeUpperBound;
            }
            // With bound 100, offset 30 and spacing 10, successive leftward edges get 70, 80 and
            // 90.
            if (end.getX() < start.getX()) {
                // edges to the left consume the precomputed offset
                final double edgeUpperBound = bound - offset;
                offset -= spacing;
                return edgeUpperBound;
            }
        }
        // Targets without distributed ports, and edges whose x values are equal, all share the
        // bound itself.
        return bound;
    }


    @Override
    public List<Object> getItems() {
        return items;
    }


    @Override
    public Node getTarget(final Edge edge) {
        return edge.target();
    }


    @Override
    public YPoint getSourcePoint(final LayoutGraph graph, final LayoutContext.EndpointInfo ei) {
        return ei.getSourcePoint();
    }

    @Override
    public YPoint getTargetPoint(final LayoutGraph graph, final LayoutContext.EndpointInfo ei) {
        // The target point is read in absolute coordinates from the graph, while the source point
        // comes from the endpoint info.
        return graph.getTargetPointAbs(ei.getEdge());
    }

    @Override
    public List<Object> createBends(final double start, final double end, final double y) {
        List<Object> path = new ArrayList<Object>();
        if(settings.isOctilinear()) {
            LayoutContext.RoutingBounds bounds = layout.getRoutingBounds();
            final double innerBounds = start < end ? bounds.getMaxX() : bounds.getMinLimit();
            final double spaceHorizontalAvailable = Math.abs(start - innerBounds);
            final double lastBendSpace = Math.max(
                RouteGeometry.calculateNodeUpperBound(items, settings),
                settings.getMinNodeToEdgeDistance());
            // The diagonal is limited by the room to the inner limit, minus the room needed before
            // the last bend when that fits: start 100, limit 130, last-bend space 20 and preferred
            // 15 give min(15, 10) = 10.
            final double octilinearOffset = Math.min(
                settings.getPreferredOctilinearSpacing(),
                spaceHorizontalAvailable - (lastBendSpace < spaceHorizontalAvailable ? lastBendSpace : 0.0));
            // The two bends move x and y by the same offset, which makes a 45-degree step into
            // level y.
            path.add(new YPoint(start, y - octilinearOffset));
            final double innerX = start < end ?
                    start + octilinearOffset 
                    : start - octilinearOffset;
            path.add(new YPoint(innerX, y));
        } else {
            path.add(new YPoint(start, y));
        }

        return path;
    }

    @Override
    public List<Object> createOrthogonalPath(final double x1, final double x2, final double y,
                                             final EdgeLayoutDescriptor descriptor) {
        List<Object> path = new ArrayList<Object>();

        final LayoutContext.RoutingBounds bounds = layout.getRoutingBounds();
        final double minX = bounds.getMinX();
        final double maxX = bounds.getMaxX();
        final double minLimit = bounds.getMinLimit();
        // Orthogonal style runs along the line that sits one node-to-edge distance above the base
        // level as far as the inner limit, then drops to y.
        if(settings.getRoutingStyle() == (byte) RoutingStyle.ORTHOGONAL.value()) {
            final double minSegmentLength = descriptor.getMinimumLastSegmentLength();

            YPoint innerLimit;
            // This holds whenever x1 differs from x2 and lies right of minX; the path then turns
            // toward minLimit plus the minimum last segment, and otherwise toward maxX minus it.
            if ((x1 > x2 && x1 > minX) || (x1 < x2 && x1 > minX)) {
                innerLimit = new YPoint(minLimit + minSegmentLength, y);
            } else {
                innerLimit = new YPoint(maxX - minSegmentLength, y);
            }

            path.add(new YPoint(x1, layout.getBaseLevel() - settings.getMinNodeToEdgeDistance()));
            path.add(new YPoint(innerLimit.getX(), layout.getBaseLevel() - settings.getMinNodeToEdgeDistance()));
            path.add(innerLimit);

            return path;
        }

        //octilinear routing
        final double spacing = settings.getPreferredOctilinearSpacing();
        final double bendY = layout.getBaseLevel() - settings.getMinNodeToEdgeDistance();

        if ((x1 > x2 && x1 > minX) || (x1 < x2 && x1 > minX)) {
            final double minSegmentLength = descriptor.getMinimumLastSegmentLength();
            final double boundX = minLimit + minSegmentLength;
            path.add(new YPoint(x1, bendY - (2.0 * spacing)));
            // When the horizontal run exceeds two spacings, the path uses a diagonal, a horizontal
            // run and a second diagonal to reach bendY.
            if (Math.abs(x1 - boundX - spacing) > (spacing * 2.0)) {
                path.add(new YPoint(x1 + spacing, bendY - spacing));
                path.add(new YPoint(boundX, bendY - spacing));
                path.add(new YPoint(boundX + spacing, bendY));
            } else {
                //fill the small gap with lines
                final double filledBendY =
                        bendY - (2.0 * spacing) + Math.abs(x1 - boundX - spacing);
                path.add(new YPoint(boundX + spacing, filledBendY));
            }
            // Both variants end with a vertical run to one spacing above y, then a diagonal into
            // (boundX, y).
            path.add(new YPoint(boundX + spacing, y - spacing));
            path.add(new YPoint(boundX, y));
        } else {
            final double minSegmentLength = descriptor.getMinimumLastSegmentLength();
            // This branch mirrors the one above, approaching from the maxX side.
            final double boundX = maxX - minSegmentLength;
            path.add(new YPoint(x1, bendY - (2.0 * spacing)));
            if (Math.abs(x1 - boundX + spacing) > (spacing * 2.0)) {
                path.add(new YPoint(x1 - spacing, bendY - spacing));
                path.add(new YPoint(boundX, bendY - spacing));
                path.add(new YPoint(boundX - spacing, bendY));
            } else {
                //fill the small gap with lines
                final double filledBendY = bendY - (2.0 * spacing) + Math.abs(x1 - boundX + spacing);
                path.add(new YPoint(boundX - spacing, filledBendY));
            }
            path.add(new YPoint(boundX - spacing, y - spacing));
            path.add(new YPoint(boundX, y));
        }
        return path;
    }

    @Override
    public boolean needsBend(final double x1, final double x2, final EdgeLayoutDescriptor descriptor) {
        final double minSegmentLength = descriptor.getMinimumLastSegmentLength();
        final double extraSegment = settings.isOctilinear() ? settings.getPreferredOctilinearSpacing() : 0.0;
        LayoutContext.RoutingBounds bounds = layout.getRoutingBounds();
        final double rightLimit = bounds.getMaxX();
        final double leftLimit = bounds.getMinLimit();

        // A bend is needed when x1 and x2 differ by more than 0.01 and either x1 lies above
        // rightLimit and below leftLimit, or x1 is closer to the limit on x2's side than the
        // minimum last segment plus the octilinear step: minimum 10, step 5, x1 100 and limit 112
        // give 12 < 15, so the result is true.
        return Math.abs(x1 - x2) > 0.01
                && ((rightLimit < x1 && leftLimit > x1)
                ||
                (Math.abs(x1 - (x2 > x1 ? rightLimit : leftLimit)) < minSegmentLength + extraSegment));
    }


    @Override
    public List<Object> createEdgePath(final Edge primaryEdge,
                                       final double x1, final double x2) {

        final List<Object> path = new ArrayList<Object>();

        final double lineThreshold = RouteGeometry.calculateLineThreshold(items, false, settings);
        final EdgeLayoutDescriptor descriptor = settings.getEdgeLayoutDescriptor(primaryEdge);
        final double minSegmentLength = descriptor.getMinimumLastSegmentLength();

        // Endpoints within 0.01 of each other horizontally need no bends, so the list stays empty.
        if (Math.abs(x2 - x1) > 0.01) {
            final double baseLevel = layout.getBaseLevel();
            if (settings.hasForkAtNode(primaryEdge.target())) {
                // At a fork a single bend above x1 is enough, lifted by the larger of the line
                // threshold and the minimum segment.
                path.add(new YPoint(x1, baseLevel - Math.max(lineThreshold, minSegmentLength)));
                return path;
            }

            // The two bends differ in height by exactly the line threshold.
            path.add(new YPoint(x1, baseLevel - lineThreshold - minSegmentLength));
            path.add(new YPoint(x2, baseLevel - minSegmentLength));
        }

        return path;
    }
}
