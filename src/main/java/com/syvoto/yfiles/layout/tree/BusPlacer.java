package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;

/**
 * Arranges the direct children of a node in two groups that are placed along a horizontal bus.
 */
public class BusPlacer extends AbstractRotatableNodePlacer {

    public BusPlacer() {
        super(Matrix.DEFAULT);
    }

    public BusPlacer(Matrix m) {
        super(m);
    }

    public Comparator createComparator() {
        return null;
    }

    /**
     * Connectors are assigned all at once in determineChildConnectors, because each child's
     * direction depends on its position among its siblings. This per-node variant is not meant to
     * be called.
     */
    protected ParentConnectorDirection determineChildConnector(final Node node) {
        throw new IllegalStateException("Should not reach");
    }

    public void determineChildConnectors(final Node node, IDataMap childConnectors) {
        // Same split as placeSubtree: with 5 out-edges, edges 0 and 1 get SOUTH and edges 2 to 4
        // get NORTH. A single child gets NORTH.
        final int midIndex = node.outDegree() / 2;
        // The graph field is set only for the translateDirectionToReal calls and is reset in
        // finally, so it is cleared even if setting a connector throws.
        graph = (LayoutGraph)node.getGraph();
        try {
            int i = 0;
            for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge(), i++) {
                Node child = edge.target();
                final ParentConnectorDirection actual =
                        i < midIndex ? ParentConnectorDirection.SOUTH : ParentConnectorDirection.NORTH;
                childConnectors.set(child, translateDirectionToReal(actual));
            }
        } finally {
            graph = null;
        }
    }

    protected SubtreeShapeRotated placeSubtree(final Node node, final ParentConnectorDirection parentConnector) {
        SubtreeShapeRotated subtreeShape = createRootNodeShape(node);
        // A leaf has no children to arrange; only its parent edge is routed.
        if (node.outDegree() == 0) {
            routeParentEdge(node, parentConnector, subtreeShape); // trivial subtree
        } else {
            // shall align with first child
            final BorderLine op =
                    new BorderLine(subtreeShape.getMaxY());
            // shall be free
            final BorderLine children =
                    new BorderLine(subtreeShape.getMaxY() + spacing + spacing);
            final BorderLine east =
                    new BorderLine(subtreeShape.getMaxX());
            final BorderLine west =
                    new BorderLine(subtreeShape.getMinX());
            // halfNorth and halfSouth lie half of spacing on either side of getConnectorX(), so the northern east
            // and west groups are separated by a full spacing.
            final BorderLine halfNorth =
                    new BorderLine(subtreeShape.getConnectorX() - (spacing / 2.0));
            final BorderLine halfSouth =
                    new BorderLine(subtreeShape.getConnectorX() + (spacing / 2.0));

            // adjust east/west border lines for any port constraints
            PortConstraint pc = getPortConstraint(node);
            // A port constraint at south gets the same east offset as one at east, so in both
            // cases the eastern shapes keep spacing of extra distance.
            if (pc.isAtEast() || pc.isAtSouth()) {
                east.addValueOffset(spacing);
            }
            if (pc.isAtWest()) {
                west.addValueOffset(-spacing);
            }

            // Every child edge router in all four groups shares this one bound, built from getConnectorX() and
            // getMaxY() + spacing.
            AbstractPointRouter.RoutingBound bound = new AbstractPointRouter.RoutingBound(new YPoint(
                    subtreeShape.getConnectorX(), subtreeShape.getMaxY() + spacing
            ));

            // split into 2 lists
            final int outDegree = node.outDegree();
            // Children are split by out-edge order: the first outDegree/2 go south, the rest
            // north, so an odd extra child always lands north. This must match the split in
            // determineChildConnectors, or a child would be placed on the opposite side from its
            // connector.
            final int childCountSouth = outDegree / 2;
            final int childCountNorth = outDegree - childCountSouth;
            // use only 1/2 for each orientation
            final int childCountWestSouth = childCountSouth / 2;
            final int childCountWestNorth = childCountNorth / 2;
            EdgeList southWestList = new EdgeList();
            EdgeList southEastList = new EdgeList();
            EdgeList northWestList = new EdgeList();
            EdgeList northEastList = new EdgeList();

            // count follows out-edge order, the same order determineChildConnectors uses, so each
            // edge's list agrees with the connector direction already given to its child.
            int count = 0;
            for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next(), ++count) {
                final Edge edge = ec.edge();
                // first the southern half
                if (count < childCountSouth) {
                    if (count < childCountWestSouth) {
                        southWestList.add(edge);
                    } else {
                        southEastList.add(edge);
                    }
                    continue;
                }
                // then the northern half
                if (count < (childCountSouth + childCountWestNorth)) {
                    northWestList.add(edge);
                } else {
                    northEastList.add(edge);
                }
            }


            // Southern half of tree

            SubtreeShapeRotated eastShape = null;
            // 1st the east shapes
            for (IEdgeCursor ec = southEastList.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                SubtreeShapeRotated sShape = createSubtreeShape(edge.target());
                AbstractPointRouter.ChildEdgeRouter er = createChildEdgeRouter(edge, sShape);
                er.addRoutingBounds(bound);
                // shall align with first child

                sShape.placeNorthOf(op);

                sShape.addVerticalSegment(er.createLineToSouth(1));
                // shall align with east border (or free space)
                sShape.placeEastOf(east, spacing);
                // balance in the first step
                sShape.mergeEastBorderInto(east);

                // temporarily route middle connections back to op.
                er.routeSouth(1);
                er.routeWest(0);
                er.appendTargetPoints();

                eastShape = sShape;

                sShape.updateConnectorShape();
                subtreeShape.mergeWith(sShape);
            }

            SubtreeShapeRotated westShape = null;
            // then the west shapes
            for (IEdgeCursor ec = southWestList.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                SubtreeShapeRotated sShape = createSubtreeShape(edge.target());
                AbstractPointRouter.ChildEdgeRouter er = createChildEdgeRouter(edge, sShape);
                er.addRoutingBounds(bound);
                // shall align with first child

                sShape.placeNorthOf(op);

                sShape.addVerticalSegment(er.createLineToSouth(1));
                // shall align with west border (or free space)
                sShape.placeWestOf(west, spacing);
                // shall go to bus
                sShape.mergeWestBorderInto(west);

                // temporarily route middle connections back to op.
                er.routeSouth(1);
                er.routeWest(0);
                er.appendTargetPoints();

                westShape = sShape;

                sShape.updateConnectorShape();
                subtreeShape.mergeWith(sShape);
            }
            // The gap is only filled when both sides of this half have children and the west
            // shape's getMaxX() is less than the east shape's getMinX(); otherwise no border line is added.
            if ((eastShape != null) && (westShape != null) && (westShape != eastShape)) {
                // free space between first child east and last child west
                final double first
                        = westShape.getMaxX();
                final double last
                        = eastShape.getMinX();
                if (first < last) {
                    subtreeShape.addHorizontalSegment(new BorderLine(first, last, op.getMaxValue() + spacing));
                }
            }

            // Northern half of tree

            eastShape = null;
            // 1st the east shapes
            for (IEdgeCursor ec = northEastList.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                SubtreeShapeRotated sShape = createSubtreeShape(edge.target());
                AbstractPointRouter.ChildEdgeRouter er = createChildEdgeRouter(edge, sShape);
                er.addRoutingBounds(bound);
                // shall align with first child

                sShape.placeSouthOf(children);

                sShape.addVerticalSegment(er.createLineToNorth(1));
                // shall align with east border (or free space)
                sShape.placeEastOf(halfNorth, spacing);
                // balance in the first step
                sShape.mergeEastBorderInto(halfNorth);

                // temporarily route middle connections back to op.
                er.routeNorth(1);
                er.routeWest(0);
                er.appendTargetPoints();

                eastShape = sShape;

                sShape.updateConnectorShape();
                subtreeShape.mergeWith(sShape);
            }

            westShape = null;

            // then the west shapes
            for (IEdgeCursor ec = northWestList.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                SubtreeShapeRotated sShape = createSubtreeShape(edge.target());
                AbstractPointRouter.ChildEdgeRouter er = createChildEdgeRouter(edge, sShape);
                er.addRoutingBounds(bound);
                // shall align with first child

                sShape.placeSouthOf(children);

                sShape.addVerticalSegment(er.createLineToNorth(1));
                // shall align with west border (or free space)
                sShape.placeWestOf(halfSouth, spacing);
                // shall go to bus
                sShape.mergeWestBorderInto(halfSouth);

                // temporarily route middle connections back to op.
                er.routeNorth(1);
                er.routeWest(0);
                er.appendTargetPoints();

                westShape = sShape;

                sShape.updateConnectorShape();
                subtreeShape.mergeWith(sShape);
            }
            // Same gap rule as for the southern half. The border line still uses op.getMaxValue()
            // + spacing.
            if ((eastShape != null) && (westShape != null) && (westShape != eastShape)) {
                // free space between first child east and last child west
                final double first
                        = westShape.getMaxX();
                final double last
                        = eastShape.getMinX();
                if (first < last) {
                    subtreeShape.addHorizontalSegment(new BorderLine(first, last, op.getMaxValue() + spacing));
                }
            }

            // The parent edge is routed only after every child shape has been added to
            // subtreeShape.
            routeParentEdge(node, parentConnector, subtreeShape);
        }
        return subtreeShape;
    }

    private void routeParentEdge(Node root, ParentConnectorDirection parentDirectionOfRoot, SubtreeShapeRotated rootSubtreeShape) {
        AbstractPointRouter.ParentEdgeRouter pr = createParentEdgeRouter(root, rootSubtreeShape);
        // updateConnectorShape() is called here even for a node with no incoming edge, so that case returns after
        // just this call.
        rootSubtreeShape.updateConnectorShape();

        // Only the first incoming edge is routed; a node with no incoming edge gets no parent
        // routing.
        final Edge parentEdge = root.firstInEdge();
        if (parentEdge != null) {
            final PortConstraint pc = getPortConstraint(root);
            // Each outer case is the side of root where its parent lies. The inner switch first
            // leaves through the port-constrained side, then the last call heads toward the
            // parent.
            switch (parentDirectionOfRoot) {
                case NORTH:
                    // root's parent is to the north of root
                    switch (pc.getSide()) {
                        case SOUTH:
                            pr.routeSouth(0, true);
                            pr.routeEast(0, true);
                            break;
                        case WEST:
                            pr.routeWest(0, true);
                            break;
                        case EAST:
                            pr.routeEast(0, true);
                            break;
                    }
                    // With no port side matched in this case, only this northward segment is
                    // added.
                    pr.routeNorth(1);
                    break;

                case EAST:
                    // root's parent is to the east of root
                    switch (pc.getSide()) {
                        case SOUTH:
                            pr.routeSouth(0, true);
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            break;
                        case WEST:
                            pr.routeWest(0, true);
                            pr.routeNorth(1, true);
                            break;
                        case EAST:
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            break;
                        default:
                            pr.routeNorth(1, true);
                            break;
                    }
                    // Every inner branch of this case ends with routeNorth(1, true) before this
                    // final eastward segment.
                    pr.routeEast(1);
                    break;
                case SOUTH:
                    // root's parent is to the south of root
                    switch (pc.getSide()) {
                        case SOUTH:
                            pr.routeSouth(0, true);
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            pr.routeEast(1, true);
                            break;
                        case WEST:
                            pr.routeWest(0, true);
                            pr.routeNorth(1, true);
                            pr.routeWest(1, true);
                            break;
                        case EAST:
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            pr.routeEast(1, true);
                            break;
                        default:
                            pr.routeNorth(1, true);
                            pr.routeWest(1, true);
                            break;
                    }
                    // Without a port side, the route goes north and then west before turning
                    // south, so it goes around the root rather than through it.
                    pr.routeSouth(1);
                    break;
                case WEST:
                    // root's parent is to the west of root
                    switch (pc.getSide()) {
                        case SOUTH:
                            pr.routeSouth(0, true);
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            break;
                        case WEST:
                            pr.routeWest(0, true);
                            pr.routeNorth(1, true);
                            break;
                        case EAST:
                            pr.routeEast(0, true);
                            pr.routeNorth(1, true);
                            break;
                        default:
                            pr.routeNorth(1, true);
                            break;
                    }
                    pr.routeWest(1);
                    break;
            }
            // updateConnectorShape() is called again after the parent route has been added.
            rootSubtreeShape.updateConnectorShape();
        }
    }
}
