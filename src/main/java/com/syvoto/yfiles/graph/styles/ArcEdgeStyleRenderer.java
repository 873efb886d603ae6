package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.SingleEnumerable;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IBendCreator;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IHandleProvider;
import com.syvoto.yfiles.view.input.IInputModeContext;

import javafx.scene.Cursor;

/**
 * Default renderer implementation for the {@link ArcEdgeStyle}.
 * In addition to what {@link PathBasedEdgeStyleRenderer} provides, its lookup returns an
 * {@link IBendCreator} that prevents bend creation and an {@link IHandleProvider} that
 * supplies an {@link IHandle} for changing the arc's height.
 */
public class ArcEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<ArcEdgeStyle> {
    /**
     * Caches the source location of the arc.
     */
    private final MutablePoint sourceLocation = new MutablePoint(0, 0);
    /**
     * Caches the target location of the arc.
     */
    private final MutablePoint targetLocation = new MutablePoint(0, 0);
    /**
     * Specifies the current curvature of the arc.
     */
    private double curvature;

    /**
     * Initializes a new instance of this renderer.
     */
    public ArcEdgeStyleRenderer() {
        super(ArcEdgeStyle.class);
    }

    /**
     * Updates the cached geometry before the base configuration.
     */
    protected void configure() {
        this.updateGeometry();
        super.configure();
    }

    /**
     * Updates internal geometric data based on the current port locations of the edge and its style.
     */
    private void updateGeometry() {
        PointExtensions.relocate(this.sourceLocation, GraphExtensions.getLocation(this.getEdge().getSourcePort()));
        PointExtensions.relocate(this.targetLocation, GraphExtensions.getLocation(this.getEdge().getTargetPort()));

        double sx = this.sourceLocation.getX();
        double sy = this.sourceLocation.getY();
        double tx = this.targetLocation.getX();
        double ty = this.targetLocation.getY();

        double halfDiffx = tx - sx;
        double halfDiffy = ty - sy;

        this.curvature = this.getStyle().getHeight() * 2;
        if (this.isFixedHeightEnabled()) {
            double norm = Math.sqrt((halfDiffx * halfDiffx + halfDiffy * halfDiffy));
            if (norm > 0) {
                this.curvature /= norm;
            }
            else {
                this.curvature = 0;
            }
        }
    }

    /**
     * Returns the height of the current style.
     *
     * @return The style's height.
     */
    public double getHeight() {
        return this.getStyle().getHeight();
    }

    /**
     * Determines whether the arc may intersect the given rectangle.
     * <p>
     * Self-loops and edges between ports of the same owner use the base implementation.
     * Otherwise the end points, the arc's midpoint, the control points and the bounds of
     * the control polygon are tested.
     * </p>
     *
     * @param context   The canvas context
     * @param rectangle The rectangle to test
     * @return <code>true</code>, if the arc may intersect the rectangle
     */
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
        // Nothing is drawn without a pen
        Pen pen = this.getPen();
        if (pen == null) {
            return false;
        }

        IPort sourcePort = this.getEdge().getSourcePort();
        IPort targetPort = this.getEdge().getTargetPort();
        if (sourcePort == targetPort || sourcePort.getOwner() == targetPort.getOwner()) {
            return super.isVisible(context, rectangle);
        } else {
            RectD r = rectangle.getEnlarged(pen.getThickness());
            if (r.contains(GraphExtensions.getLocation(sourcePort), 0.0) || r.contains(GraphExtensions.getLocation(targetPort), 0.0)) {
                return true;
            } else {
                this.updateGeometry();
                // Check for midpoint
                if (r.contains(new PointD(this.getMidpointX(), this.getMidpointY()), 0.0)) {
                    return true;
                } else {
                    // Check for control points
                    double ax = this.sourceLocation.getX();
                    double ay = this.sourceLocation.getY();
                    double bx = this.targetLocation.getX();
                    double by = this.targetLocation.getY();

                    double hdx = bx - ax;
                    double hdy = by - ay;
                    double cx = ax + hdx * 0.5 + hdy * this.curvature;
                    double cy = ay + hdy * 0.5 - hdx * this.curvature;
                    double cx0 = ax * 0.33333333 + cx * 0.66666666;
                    double cy0 = ay * 0.33333333 + cy * 0.66666666;
                    double cx1 = bx * 0.33333333 + cx * 0.66666666;
                    double cy1 = by * 0.33333333 + cy * 0.66666666;
                    if (r.contains(new PointD(cx0, cy0), 0.0)) {
                        return true;
                    }
                    if (r.contains(new PointD(cx1, cy1), 0.0)) {
                        return true;
                    }

                    // Check for control polygon
                    double minx = Math.min(Math.min(ax, cx0), Math.min(cx1, bx));
                    double miny = Math.min(Math.min(ay, cy0), Math.min(cy1, by));
                    double maxx = Math.max(Math.max(ax, cx0), Math.max(cx1, bx));
                    double maxy = Math.max(Math.max(ay, cy0), Math.max(cy1, by));
                    if (r.intersects(new RectD(minx, miny, maxx - minx, maxy - miny))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Returns an {@link IBendCreator} that prevents bend creation and, if enabled by the
     * style, an {@link IHandleProvider} for the arc's height; delegates all other queries
     * to the base implementation.
     *
     * @param type The type of the requested instance.
     * @return An instance of the requested type or the base implementation's result.
     */
    public <TLookup> TLookup lookup(Class<TLookup> type) {
        if (type == IBendCreator.class)
            return (TLookup) IBendCreator.NO_BENDS;
        if (type == IHandleProvider.class && this.getStyle() != null && this.getStyle().isHeightHandleProviderEnabled())
            return (TLookup) new ArcEdgeHandle(this.getEdge(), this.getStyle(), this);

        return super.lookup(type);
    }

    /**
     * Returns whether the style's height is an absolute value.
     * @return The style's fixed height flag.
     */
    public boolean isFixedHeightEnabled() {
        return this.getStyle().isFixedHeightEnabled();
    }

    /**
     * Gets the pen used to draw the line.
     *
     * @return The style's pen.
     */
    protected Pen getPen() {
        return this.getStyle().getPen();
    }

    /**
     * Determines the arc midpoint's x-coordinate.
     * @return The midpoint's x-coordinate.
     */
    final double getMidpointX() {
        double ax = this.sourceLocation.getX();
        double ay = this.sourceLocation.getY();
        double dx = this.targetLocation.getX() - ax;
        double dy = this.targetLocation.getY() - ay;
        return ax + dx * 0.5 + dy * (this.curvature * 0.5);
    }

    /**
     * Determines the arc midpoint's y-coordinate.
     * @return The midpoint's y-coordinate.
     */
    final double getMidpointY() {
        double ax = this.sourceLocation.getX();
        double ay = this.sourceLocation.getY();
        double bx = this.targetLocation.getX();
        double by = this.targetLocation.getY();
        return ay + (by - ay) * 0.5 - (bx - ax) * (this.curvature * 0.5);
    }

    /**
     * Sets the style's height so that the arc's midpoint lies at the given point's distance from the chord.
     *
     * @param newX X-coordinate of the new midpoint.
     * @param newY Y-coordinate of the new midpoint.
     */
    final void setHeightFromPoint(double newX, double newY) {
        double ax, ay, bx, by, dx, dy, d;
        if (this.getStyle() != null) {
            ax = this.sourceLocation.getX();
            ay = this.sourceLocation.getY();
            bx = this.targetLocation.getX();
            by = this.targetLocation.getY();
            dx = bx - ax;
            dy = by - ay;

            double cx, cy;
            cx = ax + dx * 0.5;
            cy = ay + dy * 0.5;
            d = dy * (newX - cx) - dx * (newY - cy);
            if (this.isFixedHeightEnabled()) {
                double dist = Math.sqrt((dx * dx + dy * dy));
                if (dist > 0) {
                    d /= dist;
                }
                else {
                    d = 0;
                }
            } else {
                double sqrDist = dx * dx + dy * dy;
                if (sqrDist > 0) {
                    d /= sqrDist;
                }
                else {
                    d = 0;
                }
            }
            this.getStyle().setHeight(d);
        }
    }

    /**
     * Returns the tangent at a parametrized position on the arc.
     *
     * @param t The position on the arc, from 0 at the source to 1 at the target.
     * @return The point on the curve and the tangent vector.
     */
    public Tangent getTangent(double t) {
        double s = 1-t;

        double sx, sy, tx, ty, cx, cy;
        sx = this.sourceLocation.getX();
        sy = this.sourceLocation.getY();
        tx = this.targetLocation.getX();
        ty = this.targetLocation.getY();
        double dx = tx - sx;
        double dy = ty - sy;
        cx = sx + dx * 0.5 + dy * this.curvature;
        cy = sy + dy * 0.5 - dx * this.curvature;
        double cx0 = sx * 0.3333333 + cx * 0.66666666;
        double cy0 = sy * 0.3333333 + cy * 0.66666666;
        double cx1 = tx * 0.3333333 + cx * 0.66666666;
        double cy1 = ty * 0.3333333 + cy * 0.66666666;
        double a0x = sx * s + cx0 * t;
        double a0y = sy * s + cy0 * t;
        double a1x = cx0 * s + cx1 * t;
        double a1y = cy0 * s + cy1 * t;
        double a2x = cx1 * s + tx * t;
        double a2y = cy1 * s + ty * t;
        double b1x = a1x * s + a2x * t;
        double b1y = a1y * s + a2y * t;
        double b0x = a0x * s + a1x * t;
        double b0y = a0y * s + a1y * t;
        PointD position = new PointD(b0x * s + b1x * t, b0y * s + b1y * t);
        Tangent tangent = new Tangent(position, new PointD(b1x - b0x, b1y - b0y));

        return tangent;
    }

    public Tangent getTangent(int segment, double t) {
        GeneralPath path = this.cropPath(this.createPath()).flatten(2);
        return path.getTangent(t);
    }

    protected GeneralPath cropPath(GeneralPath arc) {
        return super.cropPath(arc.flatten(1.0));
    }

    public int getSegmentCount() {
        return 1;
    }

    protected boolean isAddingBridgesEnabled() {
        return false;
    }

    /**
     * Creates the {@code GeneralPath} representing the figure of this style.
     *
     * @return A path representing the figure of this style.
     */
    protected GeneralPath createPath() {
        GeneralPath path = new GeneralPath(3);

        double sx = this.sourceLocation.getX();
        double sy = this.sourceLocation.getY();
        double tx = this.targetLocation.getX();
        double ty = this.targetLocation.getY();

        double dx = tx - sx;
        double dy = ty - sy;

        double cx = sx + dx * 0.5 + dy * this.curvature;
        double cy = sy + dy * 0.5 - dx * this.curvature;

        path.moveTo(sx, sy);
        path.quadTo(cx, cy, tx, ty);
        return path;
    }

    protected IArrow getTargetArrow() {
        return this.getStyle().getTargetArrow();
    }

    protected IArrow getSourceArrow() {
        return this.getStyle().getSourceArrow();
    }

    private static class ArcEdgeHandle implements IHandleProvider, IHandle, IPoint {
        private final IEdge edge;
        private final ArcEdgeStyle style;
        private final ArcEdgeStyleRenderer renderer;

        public ArcEdgeHandle(IEdge edge, ArcEdgeStyle style, ArcEdgeStyleRenderer renderer) {
            this.edge = edge;
            this.style = style;
            this.renderer = renderer;
        }

        public final Iterable<IHandle> getHandles(IInputModeContext context) {
            return new SingleEnumerable<>(this);
        }

        public final double getX() {
            this.renderer.setStyle(this.style);
            this.renderer.setEdge(this.edge);
            this.renderer.configure();
            return this.renderer.getMidpointX();
        }

        public final double getY() {
            this.renderer.setStyle(this.style);
            this.renderer.setEdge(this.edge);
            this.renderer.configure();
            return this.renderer.getMidpointY();
        }

        public final IPoint getLocation() {
            return this;
        }

        public final HandleTypes getType() {
            return HandleTypes.WARP;
        }

        public final Cursor getCursor() {
            return Cursor.HAND;
        }

        public final void initializeDrag(IInputModeContext context) {
        }

        public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
            this.renderer.setStyle(this.style);
            this.renderer.setEdge(this.edge);
            this.renderer.configure();
            this.renderer.setHeightFromPoint(newLocation.x, newLocation.y);
        }

        public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
            this.renderer.setStyle(this.style);
            this.renderer.setEdge(this.edge);
            this.renderer.configure();
            this.renderer.setHeightFromPoint(originalLocation.x, originalLocation.y);
        }

        public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        }
    }
}
