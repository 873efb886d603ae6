package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutTool;
import com.syvoto.yfiles.layout.RowAlignment;

import java.util.Comparator;

/**
 * An {@link INodePlacer} which arranges all children of a node in a compact manner.
 * <p>
 * Instances of this class arrange all children of a node in rows according to a desired aspect ratio.
 * </p>
 * <p>
 * This {@link INodePlacer} implementation enables fine control over the alignment of the children of a parent node
 * through the property {@link #setFillStyle(FillStyle)}.
 * </p>
 */
public class ARNodePlacer extends AbstractNodePlacer implements  IFromSketchNodePlacer{
    private boolean horizontal = false;
    private double horizontalDistance = 40;
    private double verticalDistance = 40;
    private double aspectRatio;
    private byte fillStyleValue;

    public ARNodePlacer() {

        // The defaults give a vertical arrangement, aspect ratio 1, leading fill and spacing of 40
        // in both directions.
        this(false, 1.0, FillStyle.LEADING, 40.0, 40.0);
    }


    public ARNodePlacer(boolean horizontal, double aspectRatio, FillStyle fillStyle, double horizontalDistance,
                        double verticalDistance) {
        this.horizontal = horizontal;
        this.horizontalDistance = horizontalDistance;
        this.verticalDistance = verticalDistance;
        // This goes through the setter so a non-positive ratio is rejected already in the
        // constructor.
        setAspectRatio(aspectRatio);
        setFillStyle(fillStyle);
    }

    
    @Override
    protected ParentConnectorDirection determineChildConnector(Node parent)
    {
        if (horizontal) {
            return ParentConnectorDirection.NORTH;
        } else {
            return ParentConnectorDirection.WEST;
        }
    }

    protected GenericTreeLayouter.SubtreeShape placeSubtreeShape(Node root, ParentConnectorDirection parentDirection) {
        double halfHD = horizontalDistance * 0.5;
        double halfVD = verticalDistance * 0.5;
        graph.getNodeLayout(root);

        GenericTreeLayouter.SubtreeShape result = getNodeShape(root);
        if (root.outDegree() != 0) {
            result.getBounds();

            // compute the space that the single subtrees need
            Rectangle2D.Double[] subtreeBounds_ = new Rectangle2D.Double[root.outDegree()];
            int index = 0;
            Edge currentEdge = root.firstOutEdge();
            while (currentEdge != null) {
                GenericTreeLayouter.SubtreeShape subtree = getSubtreeShape(currentEdge.target());
                graph.getEdgeLayout(currentEdge).clearPoints();
                Rectangle2D subtreeBounds2 = subtree.getBounds();
                if (horizontal) {
                    // Each slot is padded by the full spacing, and halves of it are added back
                    // when placing, which centers each subtree in its cell.
                    subtreeBounds_[index++] = new Rectangle2D.Double(0, 0, subtreeBounds2.getWidth() +
                            horizontalDistance, subtreeBounds2.getHeight() + verticalDistance);
                } else {
                    // In the vertical mode width and height are swapped, so the row arrangement
                    // runs in a transposed space. The x and y of the results are swapped back
                    // below.
                    subtreeBounds_[index++] = new Rectangle2D.Double(0, 0, subtreeBounds2.getHeight() +
                            verticalDistance, subtreeBounds2.getWidth() + horizontalDistance);
                }
                currentEdge = currentEdge.nextOutEdge();
            }

            Rectangle2D result2 = new Rectangle2D.Double();
            if (horizontal) {
                LayoutTool.arrangeRectangleRows(subtreeBounds_, result2, aspectRatio, RowAlignment.fromOrdinal(fillStyleValue));
            } else {
                // The inverse ratio compensates for the transposed space. Example: ratio 2 is
                // requested as 0.5.
                LayoutTool.arrangeRectangleRows(subtreeBounds_, result2, 1.0 / aspectRatio, RowAlignment.fromOrdinal(fillStyleValue));
            }

            // place the root node before the arranged subtrees
            if (horizontal) {
                // The root moves so its maximum corner sits half a spacing before the
                // arrangement's origin.
                result.move(result2.getX() - result.getMaxX() - halfHD, result2.getY() - result.getMaxY() - halfVD);
            } else {
                result.move(result2.getY() - result.getMaxX() - halfHD, result2.getX() - result.getMaxY() - halfVD);
            }

            // set each of the subtrees correct location, by the retrieved
            // information from the arrangeRectangleRows() method.
            index = 0;
            currentEdge = root.firstOutEdge();
            while (currentEdge != null) {
                GenericTreeLayouter.SubtreeShape subtree = getSubtreeShape(currentEdge.target());
                Rectangle2D subtreeBounds_2 = subtreeBounds_[index++];
                if (horizontal) {
                    subtree.move(subtreeBounds_2.getX() - subtree.getMinX() + halfHD, subtreeBounds_2.getY() -
                            subtree.getMinY() + halfVD);
                } else {
                    subtree.move(subtreeBounds_2.getY() - subtree.getMinX() + halfHD, subtreeBounds_2.getX() -
                            subtree.getMinY() + halfVD);
                }
                IEdgeLayout elayout = graph.getEdgeLayout(currentEdge);
                elayout.clearPoints();
                if (horizontal) {
                    // The edge bends at the top of the child's cell, between source x and the
                    // child's connector x. In the vertical mode the same bend is made along the
                    // other axis.
                    elayout.addPoint(graph.getSourcePointAbs(currentEdge).x, subtreeBounds_2.getY());
                    elayout.addPoint(subtree.getConnectorX(), subtreeBounds_2.getY());
                } else {
                    elayout.addPoint(subtreeBounds_2.getY(), graph.getSourcePointAbs(currentEdge).y);
                    elayout.addPoint(subtreeBounds_2.getY(), subtree.getConnectorY());
                }
                // Each subtree is merged only after it is moved, so the merged shape covers the
                // final positions.
                subtree.appendTargetPoints(elayout);
                subtree.addEdgeSegments(graph, currentEdge);
                result.mergeWith(subtree);
                currentEdge = currentEdge.nextOutEdge();
            }
        }
        // add a target point for the connection to the parent
        if (root.inDegree() > 0) {
            // Only the first incoming edge is used, so a tree node is assumed to have a single
            // parent.
            Edge parentEdge = root.firstInEdge();
            YPoint p = graph.getTargetPointAbs(parentEdge);
            switch (parentDirection) {
                // Parent directions other than west and north add no target point.
                case WEST:
                    result.addTargetPoint(result.getMinX() - halfHD, p.y);
                    result.updateConnectorShape();
                    break;
                case NORTH:
                    result.addTargetPoint(p.x, result.getMinY() - halfVD);
                    result.updateConnectorShape();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Gets whether this placer arranges its children horizontally.
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Sets whether this placer arranges its children horizontally, default is false.
     *
     * @param horizontal true arranges children horizontally, false vertically
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Gets the vertical distance of child nodes.
     *
     * @return The distance between the child nodes.
     */
    public double getVerticalDistance() {
        return verticalDistance;
    }

    /**
     * Sets the vertical distance between the child nodes.
     *
     * @param value The distance value.
     */
    public void setVerticalDistance(double value) {
        verticalDistance = value;
    }

    /**
     * Gets the horizontal distance between child nodes.
     *
     * @return The distance between subsequent child nodes.
     */
    public double getHorizontalDistance() {
        return horizontalDistance;
    }

    /**
     * Sets the minimum distance between child nodes that are next to each other
     * horizontally.
     *
     * @param value The horizontal distance value.
     */
    public void setHorizontalDistance(double value) {
        horizontalDistance = value;
    }

    /**
     * Gets the desired aspect ratio for the arrangement of child nodes.
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the desired aspect ratio for the arrangement of child nodes.
     * The aspect ratio is defined as the horizontal extent of the arrangement to
     * the vertical extent of the arrangement.
     *
     * @param value The desired aspect ratio, must be greater than zero
     */
    public void setAspectRatio(double value) {
        // Zero would make the inverse ratio used in the vertical mode infinite, so ratios of zero
        // or less are rejected.
        if (value <= 0) {
            throw new IllegalArgumentException();
        }
        aspectRatio = value;
    }


    /**
     * Retrieves the horizontal alignment of the subtrees originating from a parent node.
     *
     * @return How the children are horizontally aligned.
     */
    public FillStyle getFillStyle() {
        return FillStyle.fromOrdinal(fillStyleValue);
    }

    /**
     * Sets the horizontal alignment of the subtrees originating from a parent node.
     *
     * @param value How the children are horizontally aligned.
     */
    public void setFillStyle(FillStyle value) {
        this.fillStyleValue = (byte) value.value();
    }

    /**
     * Creates a comparator that produces an order of the nodes that is consistent to the positions of the nodes
     * in the diagram.
     */
    @Override
    public Comparator createFromSketchComparator() {
        // The comparator orders along the axis opposite to the flag, matching the transposed
        // arrangement.
        return new DefaultNodePlacer.FromSketchComparator(!isHorizontal());
    }

    protected TreeLayout.SubtreeShape placeSubtree(Node root, ParentConnectorDirection parentDirection) {
        // This placer lays out through placeSubtreeShape, so this method always throws.
        throw new AbstractMethodError();
    }
}
