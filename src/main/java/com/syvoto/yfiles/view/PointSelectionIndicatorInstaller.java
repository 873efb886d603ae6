package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IHitTestable;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Ellipse;

/**
 * Instance of {@link ISelectionIndicatorInstaller} that creates a point indicator at the location
 * from the given {@link com.syvoto.yfiles.geometry.IPoint}.
 */
public class PointSelectionIndicatorInstaller implements ISelectionIndicatorInstaller {
    /**
     * The descriptor is shared by every canvas object this installer adds, so pen and paint
     * changes also restyle indicators that are already installed.
     */
    private final PointIndicatorDescriptor descriptor;
    private final IPoint center;

    /**
     * Create a new instance of the {@link com.syvoto.yfiles.view.PointSelectionIndicatorInstaller} class.
     */
    public PointSelectionIndicatorInstaller(IPoint center) {
        // One descriptor per installer; it keeps per-call state in location, so it relies on each
        // getter being called just before the descriptor is used for the same item.
        this.descriptor = new PointIndicatorDescriptor();
        this.center = center;
    }

    /**
     * Gets/sets the pen to be used to draw the outline of the point indicator.
     */
    public final Pen getPen() {
        return descriptor.pen;
    }

    public final void setPen(Pen pen) {
        descriptor.pen = pen;
    }

    /**
     * Gets the paint to be used to color the interior of the point indicator.
     */
    public final Paint getPaint() {
        return descriptor.paint;
    }

    public final void setPaint(Paint paint) {
        descriptor.paint = paint;
    }

    /**
     * Returns the center point of the indicator. By default this is the point given in the
     * {@link PointSelectionIndicatorInstaller} constructor.
     *
     * @param item The lookup according to which the center point shall be returned.
     * @return The position of the center of the respective point indicator.
     */
    protected IPoint getCenterPoint(Object item) {
        return center;
    }

    @Override
    public final ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item) {
        // A null center installs nothing and makes this method return null.
        IPoint centerPoint = getCenterPoint(item);
        if (centerPoint != null) {
            // The center point itself is the user object, so every provider getter of the
            // descriptor must cast the item to IPoint.
            return group.addChild(centerPoint, descriptor);
        }
        return null;
    }

//<editor-fold defaultstate="collapsed" desc="PointIndicatorDescriptor">

    /**
     * A canvas object descriptor that returns boundaries and a visual for the indicator.
     * The indicator is placed at the point that is passed in as the item.
     */
    private static class PointIndicatorDescriptor implements ICanvasObjectDescriptor, IBoundsProvider,
            IVisualCreator, IVisibilityTestable {
        private final MutablePoint location;
        public Paint paint;
        public Pen pen;
        /**
         * Diameter in view pixels; getBounds divides by zoom so the dot stays the same size on
         * screen. At zoom 2 the world bounds are 3 by 3 units.
         */
        private static final double DIAMETER = 6d;
        private Pen scratchPen;

        public PointIndicatorDescriptor() {
            paint = Color.BLACK;
            pen = Pen.getWhite();

            location = new MutablePoint(0, 0);
            scratchPen = new Pen();
        }


        @Override
        public final RectD getBounds(ICanvasContext context) {
            // Converts view pixels to world units; at zoom 0.5 the scale is 2 and the bounds grow
            // to 12 world units.
            double scale = 1d / context.getZoom();
            return new RectD(location.getX() - DIAMETER / 2 * scale, location.getY() - DIAMETER / 2 * scale, DIAMETER * scale, DIAMETER * scale);
        }

        @Override
        public final Node createVisual(IRenderContext renderContext) {
            return updateVisual(renderContext, new Ellipse());
        }

        @Override
        public final Node updateVisual(IRenderContext renderContext, Node oldVisual) {
            // Any visual that is not an Ellipse is thrown away and rebuilt, which also happens on
            // the first call through createVisual.
            if (oldVisual instanceof Ellipse) {
                RectD bounds = getBounds(renderContext);
                Ellipse ellipse = (Ellipse) oldVisual;
                ellipse.setRadiusX(bounds.getWidth() / 2);
                ellipse.setRadiusY(bounds.getHeight() / 2);
                ellipse.setLayoutX(bounds.getCenterX());
                ellipse.setLayoutY(bounds.getCenterY());
                // The outline width is scaled the same way as the diameter so it does not grow
                // with zoom. A null pen leaves the ellipse stroke as it was.
                Pen pen = scaledPen(renderContext, this.pen);
                if (pen != null) {
                    pen.styleShape(ellipse);
                }
                ellipse.setFill(paint);
                return ellipse;
            } else {
                return createVisual(renderContext);
            }
        }

        @Override
        public final boolean isVisible(ICanvasContext canvasContext, RectD clipRectangle) {
            return getBounds(canvasContext).intersects(clipRectangle);
        }

        @Override
        public final IVisualCreator getVisualCreator(Object item) {
            // Stores the item position so the later getBounds and updateVisual calls use it; the
            // same happens in the bounds and visibility getters.
            PointExtensions.relocate(location, (IPoint) item);
            return this;
        }

        @Override
        public final boolean isDirty(ICanvasContext context, ICanvasObject modelItem) {
            // Always dirty, because both the point and the zoom can change without any notice to
            // this descriptor.
            return true;
        }

        @Override
        public final IBoundsProvider getBoundsProvider(Object item) {
            PointExtensions.relocate(location, (IPoint) item);
            return this;
        }

        @Override
        public final IVisibilityTestable getVisibilityTestable(Object item) {
            PointExtensions.relocate(location, (IPoint) item);
            return this;
        }

        @Override
        public final IHitTestable getHitTestable(Object item) {
            // Indicators never take part in hit testing.
            return IHitTestable.NEVER;
        }

        /**
         * Returns a reused copy of the given pen whose thickness is scaled by the inverse zoom.
         */
        private Pen scaledPen(IRenderContext context, Pen pen) {
            if (pen == null) {
                return null;
            }
            // Recreated here in case the field has been cleared, so the method never returns null
            // for a non-null pen.
            if (scratchPen == null) {
                scratchPen = new Pen();
            }
            scratchPen.setPaint(pen.getPaint());
            scratchPen.setThickness(pen.getThickness() * 1d / context.getZoom());
            // The dash style is cloned so the shared scratch pen does not hold the caller's
            // instance.
            scratchPen.setDashStyle((DashStyle) pen.getDashStyle().clone());
            scratchPen.setLineCap(pen.getLineCap());
            scratchPen.setLineJoin(pen.getLineJoin());
            scratchPen.setMiterLimit(pen.getMiterLimit());
            scratchPen.setStrokeType(pen.getStrokeType());
            return scratchPen;
        }
    }
//</editor-fold>
}
