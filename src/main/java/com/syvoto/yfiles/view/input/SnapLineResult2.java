package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.IVisualTemplate;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.VisualGroup;

import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Transform;

/**
 * A {@link SnapResult} which snaps one coordinate, depending on its orientation, by an offset and
 * shows visuals for a set of rectangles.
 */
final class SnapLineResult2 extends SnapResult {
    private final Iterable<IRectangle> rectangles;
    private final double spacing;
    private final SnapLineOrientation orientation;
    private final ResourceKey templateKey;
    /**
     * Backing field for property Offset.
     */
    private double offset;

    @Override
    public IVisualCreator getVisualCreator(IRenderContext context) {
        // The creator is made once and reused, but its owner is set again on every call so it
        // always draws this result.
        if (this.visualCreator == null) {
            this.visualCreator = new SnapLineVisualCreator();
        }
        this.visualCreator.setOwner(this);
        return this.visualCreator;
    }

    /**
     * Holds the visual creator.
     */
    private SnapLineVisualCreator visualCreator;

    /**
     * Initializes a new instance of the {@link SnapLineResult2} class.
     * @param weight The weight of this result.
     * @param offset The offset that needs to be added to the snap location in order to determine the alignment position.
     * @param tag A tag that categorizes this result.
     * @param rectangles The rectangles with the new bounds.
     * @param spacing The new stable distance.
     * @param orientation The orientation.
     * @param templateKey The template key.
     */
    public SnapLineResult2(double weight, double offset, Object tag, Iterable<IRectangle> rectangles,
                          double spacing, SnapLineOrientation orientation, ResourceKey templateKey) {
        // Weight and tag go through the base class setters; the other values are fixed for the
        // life of the result.
        this.setWeight(weight);
        this.setOffset(offset);
        this.setTag(tag);
        this.rectangles = rectangles;
        this.spacing = spacing;
        this.orientation = orientation;
        this.templateKey = templateKey;
    }

    /**
     * Snaps the x coordinate or the y coordinate, depending on the orientation, by adding the offset.
     * @param coordinates The coordinates.
     * @param snappedCoordinates A description of the result after snapping.
     */
    @Override
    public void snap(PointD coordinates, SnapState snappedCoordinates) {
        // A HORIZONTAL result moves only x by the offset; every other orientation moves y.
        // Example: coordinates (10, 20), offset 5, HORIZONTAL, gives x = 15 with y unchanged.
        if (this.getOrientation() == SnapLineOrientation.HORIZONTAL) {
            snappedCoordinates.snapX(coordinates.x + this.getOffset());
            if (!MultiplexingInputMode.flowGuard) {
                return;
            }
        }
        snappedCoordinates.snapY(coordinates.y + this.getOffset());
    }

    /**
     * Returns <code>true</code> if the given coordinates snap to this result.
     * @param coordinates The coordinates.
     * @param snappedCoordinates The result of calling the snap method on a snap context with the default grid guide and this result only.
     */
    @Override
    public boolean isSnapped(PointD coordinates, SnapState snappedCoordinates) {
        // The check is the mirror of snap: VERTICAL tests y and every other orientation tests x.
        // The location must equal coordinate plus offset exactly as a double, so it only matches
        // values produced by the same addition as in snap.
        if (this.getOrientation() == SnapLineOrientation.VERTICAL) {
            return !SnapTypes.NOT_SNAPPED.equals(snappedCoordinates.getSnapType().and(SnapTypes.SNAPPED_Y)) &&
                   snappedCoordinates.getLocation().y == coordinates.y + this.getOffset();
        } else {
            return !SnapTypes.NOT_SNAPPED.equals(snappedCoordinates.getSnapType().and(SnapTypes.SNAPPED_X)) &&
                   snappedCoordinates.getLocation().x == coordinates.x + this.getOffset();
        }
    }

    /**
     * The rectangles with the new bounds.
     */
    public final Iterable<IRectangle> getRectangles() {
        return rectangles;
    }

    /**
     * The orientation.
     */
    public final SnapLineOrientation getOrientation() {
        return orientation;
    }

    /**
     * The stable distance.
     */
    public final double getSpacing() {
        return spacing;
    }

    /**
     * The visual template resource key.
     */
    public final ResourceKey getTemplateKey() {
        return templateKey;
    }

    /**
     * Gets the offset that needs to be added to the snap location in order to determine the alignment position.
     */
    public final double getOffset() {
        return offset;
    }

    /**
     * Sets the offset that needs to be added to the snap location in order to determine the alignment position.
     */
    protected final void setOffset(double value) {
        offset = value;
    }

    /**
     * Helper class creating visuals for this snap results.
     *
     * @see SnapLineResult2
     */
    static class SnapLineVisualCreator implements IVisualCreator {
        /**
         * Backing field for property Owner.
         */
        private SnapLineResult2 owner;

        public final SnapLineResult2 getOwner() {
            return owner;
        }

        public final void setOwner(SnapLineResult2 value) {
            owner = value;
        }

        /**
         * Creates the visual for all rectangles.
         */
        @Override
        public final Node createVisual(IRenderContext context) {
            boolean sameX;

            sameX = MultiplexingInputMode.flowGuard;
            // With no pen under SNAP_LINE_PEN_KEY in the canvas properties, no visual is drawn and
            // null is returned.
            final Pen snapLinePen = (Pen)context.getCanvasControl().getProperties().get(SnapLine.SNAP_LINE_PEN_KEY);
            if (snapLinePen == null) {
                return null;
            }
            final VisualGroup visual = new VisualGroup();
            // Children are added one per rectangle in iteration order; updateVisual finds each
            // child by that index.
            for (IRectangle rectangle : this.owner.getRectangles()) {

                Node strokeShape = this.createRectangleVisual(context, rectangle, snapLinePen);
                strokeShape.getStyleClass().addAll("snap-result", "resize");
                visual.add(strokeShape);
                if (sameX)
                    break;
            }

            // The view transform, when present, is appended to the group's own transforms.
            Transform newTransform = context.getViewTransform();
            if(newTransform != null)
                visual.getTransforms().add(newTransform);

            return visual;
        }

    /**
     * Creates the visual for a single rectangle.
     */
    private Node createRectangleVisual(IRenderContext context, IRectangle rectangle, Pen snapLinePen) {
        // The template comes from the canvas properties under this result's key; an entry of
        // another type fails the cast.
        final IVisualTemplate template = (IVisualTemplate)context.getCanvasControl().getProperties().get(owner.templateKey);
        final PointD topLeft = context.toViewCoordinates(RectangleExtensions.getTopLeft(rectangle));
        final PointD bottomRight = context.toViewCoordinates(RectangleExtensions.getBottomRight(rectangle));
        // Size is measured in view coordinates. Example: a rectangle from (0, 0) to (100, 50) at
        // zoom 2 gives 200 x 100.
        final double width = bottomRight.getX() - topLeft.getX();
        final double height = bottomRight.getY() - topLeft.getY();

        // The layout is anchored at (0, 0); positionVisual then moves the node to the rectangle's
        // top left corner.
        final RectD layout = new RectD(0, 0, width, height);
        Node strokeShape = template.createVisual(context, layout, rectangle);
        // Only Shape nodes take the pen's styling; other template nodes keep their own look.
        if (strokeShape instanceof Shape) {
                    snapLinePen.styleShape(((Shape)strokeShape));
        }

        positionVisual(strokeShape, context, rectangle);
        return strokeShape;
    }

        /**
         * Updates the visual for all rectangles.
         */
        @Override
        public final Node updateVisual(IRenderContext context, Node oldVisual) {
            boolean sameX = MultiplexingInputMode.flowGuard;
            // Only a VisualGroup is reused; any other old visual, including null, is rebuilt from
            // scratch.
            if (oldVisual instanceof VisualGroup) {
                VisualGroup group = (VisualGroup)oldVisual;
                int i = 0;
                for (IRectangle rectangle : this.owner.getRectangles()) {
                    VisualGroup visual = group;
                    if (sameX) {
                        return visual;
                    }
                    // The group must have at least as many children as there are rectangles, or
                    // get(i) throws IndexOutOfBoundsException.
                    Node child = group.getChildren().get(i);
                    // Only Rectangle children are moved, and only their position changes; their
                    // size stays as it was when created.
                    if (child instanceof Rectangle) {
                        positionVisual(child, context, rectangle);
                    }
                    i++;
                    if (sameX) break;
                }

               return group;
            }
            return this.createVisual(context);
        }

        /**
         * Moves the visual to the view location of the rectangle's top left corner.
         */
        private void positionVisual(Node child, IRenderContext context, IRectangle rect) {
            // Placement uses the layout properties, so transforms already on the node are left
            // untouched.
            MutablePoint newLocation = this.toMutableViewPoint(context, RectangleExtensions.getTopLeft(rect));
            child.setLayoutX(newLocation.getX());
            child.setLayoutY(newLocation.getY());
        }


        /**
         * Converts world to view coordinates and wraps the result as a MutablePoint.
         */
        protected MutablePoint toMutableViewPoint(IRenderContext context, PointD location) {
            return PointD.convertToMutablePoint(PointExtensions.toPointD(context.toViewCoordinates(location)));
        }
    }
}
