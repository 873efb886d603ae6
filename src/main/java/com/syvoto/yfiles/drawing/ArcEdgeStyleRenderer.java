/*
 * Draws an edge as a single arc: a quadratic Bezier curve from the source port location to the
 * target port location. Its control point sits on the perpendicular bisector of the chord between
 * them. configure calls updateGeometry, which copies both port locations and derives heightScale
 * from the style's height. createPath, both getTangent methods, isVisible and the arc midpoint
 * getters all read that shared state, so it must be refreshed for the current item before they are
 * used. lookup forbids bends and, when the style allows it, hands out a HeightHandle that
 * reconfigures this same renderer on every call and writes a new height back into the style during
 * a drag.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.util.SingletonCollection;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IBendCreator;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IHandleProvider;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.NoBendsCreator;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.Collection;

/**
 * Provides and renders the path of an {@link com.syvoto.yfiles.drawing.IArcEdgeStyle}.
 */
public class ArcEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<IArcEdgeStyle> {
    /**
     * Stores the location of the source port.
     * This temporary value is updated when the renderer is configured.
     */
    private final Point sourceLocation = new Point(0, 0);
    /**
     * Stores the location of the target port.
     * This temporary value is updated when the renderer is configured.
     */
    private final Point targetLocation = new Point(0, 0);

    /**
     * Stores the scaled height factor of the arc.
     * This temporary value is updated when the renderer is configured.
     */
    private double heightScale;

    /**
     * Creates a new instance of the receiver.
     */
    public ArcEdgeStyleRenderer() {
        // Registers IArcEdgeStyle as the style type this renderer handles.
        super(IArcEdgeStyle.class);
    }

    /**
     * Called on <code>this</code> instance when it retrieves a new
     * style and becomes responsible for a new edge. This is meant for initializing
     * state in the proxy.
     */
    @Override
    protected void configure() {
      // Geometry is refreshed before the base configuration, so sourceLocation, targetLocation and
      // heightScale already describe the new item when the base class goes on.
      updateGeometry();
      super.configure();
    }

    /**
     * Copies both port locations into the reused Point fields and turns the style height into
     * heightScale. The control point is placed by multiplying the chord perpendicular (dy, -dx) by
     * that factor. Requires style and item to be set already.
     */
    private void updateGeometry(){
         IArcEdgeStyle style = this.style;
        IEdge edge = item;
        sourceLocation.set(edge.getSourcePort().getLocation());
        targetLocation.set(edge.getTargetPort().getLocation());

        double sourceX = sourceLocation.getX();
        double sourceY = sourceLocation.getY();
        double targetX = targetLocation.getX();
        double targetY = targetLocation.getY();
        double dx = targetX - sourceX;
        double dy = targetY - sourceY;

        // The factor is doubled because the apex of a quadratic curve lies halfway between the
        // chord midpoint and the control point. With ratio off, dividing by the chord length makes
        // the apex offset equal the height in world units: source (0,0), target (100,0) and height
        // 10 give 20 / 100 = 0.2, control point (50, -20) and apex (50, -10). With ratio on, the
        // apex offset is height times chord length.
        heightScale = style.getHeight() * 2;
          if (!style.isRatio()) {
          double length = Math.sqrt(dx * dx + dy * dy);
          if (length > 0) {
              heightScale /= length;
          } else {
              // Source and target coincide, so there is no chord direction; a zero factor puts the
              // control point on the shared location.
              heightScale = 0;
          }
        }
    }

    /**
     * Returns the raw style height, not the derived heightScale.
     */
    public double getHeight() {
        return style.getHeight();
    }
    /**
     * Checks the Bezier curve that constitutes the arc if it intersects the given rectangular region.
     */
    @Override
    public boolean isVisible(RectD rectangle, ICanvasContext context) {
        Pen pen = getPen();
        // Without a pen nothing is drawn, so the edge counts as invisible.
        if (pen == null) { return false; }

        IPort sourcePort = item.getSourcePort();
        IPort targetPort = item.getTargetPort();
        // A port connected to itself, or two ports on the same owner, are handed to the base path
        // test instead of the arc tests below.
        if (sourcePort == targetPort || sourcePort.getOwner() == targetPort.getOwner()) {
          return super.isVisible(rectangle.clone(), context);
        }
        // Enlarging by the pen thickness keeps a stroke that only overhangs the rectangle counted
        // as visible.
        RectD actuallyVisibleArea = rectangle.getEnlarged(pen.getThickness());
        IPoint location = sourcePort.getLocation();
        double x = location.getX();
        double y = location.getY();
        if (actuallyVisibleArea.contains(new PointD(x, y))) {
          return true;
        }

        location = sourcePort.getLocation();
        x = location.getX();
        y = location.getY();
        if (actuallyVisibleArea.contains(new PointD(x, y))) {
          return true;
        }
        //update geometry
      updateGeometry();
      // The curve point at t = 0.5, the apex lying one height away from the chord midpoint, is
      // tested next.
      if (actuallyVisibleArea.contains(new PointD(getArcMidX(), getArcMidY()))) {
        return true;
      }
      double sx = sourceLocation.getX();
      double sy = sourceLocation.getY();
      double tx = targetLocation.getX();
      double ty = targetLocation.getY();
      double dx = tx - sx;
      double dy = ty - sy;
      // Control point of the quadratic curve: chord midpoint plus heightScale times (dy, -dx), the
      // same formula createPath uses.
      double cx = sx + dx * 0.5d - dy * -heightScale;
      double cy = sy + dy * 0.5d - dx * heightScale;

      // handle 2  Bezier control points
      double x1 = sx * 0.33333333d + cx * 0.66666666d;
      // With the two end points these form the cubic version of the same curve; each inner point
      // lies two thirds of the way from its end point toward the quadratic control point.
      double y1 = sy * 0.33333333d + cy * 0.66666666d;
      double x2 = tx * 0.33333333d + cx * 0.66666666d;
      double y2 = ty * 0.33333333d + cy * 0.66666666d;
      if (actuallyVisibleArea.contains(new PointD(x1, y1))) {
          return true;
      }
      if (actuallyVisibleArea.contains(new PointD(x2, y2))) {
          return true;
      }
      // instead of computing the true Bezier path extent, test the Bezier convex-hull against the viewport
      double minx = Math.min(Math.min(sx, x1), Math.min(x2, tx));
      // A Bezier curve lies inside the convex hull of its control points, and so inside their
      // bounding box. The test is conservative: it can answer true when the box, but not the
      // stroke itself, meets the area.
      double miny = Math.min(Math.min(sy, y1), Math.min(y2, ty));
      double maxx = Math.max(Math.max(sx, x1), Math.max(x2, tx));
      double maxy = Math.max(Math.max(sy, y1), Math.max(y2, ty));
      if (actuallyVisibleArea.intersects(new RectD(minx, miny, maxx - minx, maxy - miny))) {
          return true;
      }
      
      // Neither the tested points nor the hull box touched the enlarged area.
      return false;
    }

    /**
     * Query the style renderer for any object describing specialized behavior.
     * @return  Returns {@link NoBendsCreator#NO_BENDS} for {@link IBendCreator},
     *          and a height handle provider for {@link IHandleProvider} if height handles are enabled.
     *          Otherwise this instance forwards the invocation to its parent.
     */
    @Override
    public <TLookup> TLookup lookup( Class<TLookup> type ) {
        // NO_BENDS is returned so that no bends can be added; the arc's shape comes only from its
        // end points and height.
        if (type == IBendCreator.class) {
            return (TLookup) NoBendsCreator.NO_BENDS;
        }
        // The height handle is offered only for ArcEdgeStyle, the type setHeightFromPoint can
        // write to. A new handle bound to the current item and style is created on every query.
        if (type == IHandleProvider.class && style instanceof ArcEdgeStyle && (((ArcEdgeStyle)style)).isHeightHandleProviderEnabled()) {
          return (TLookup) new HeightHandle(item, style, this);
        }

        return super.lookup(type);
    }


    /**
     * Returns whether the height is scaled w.r.t the edge length.
     * @see ArcEdgeStyle
     */
    public boolean isRatio() {
      return style.isRatio();
    }
    /**
     * @return style.getPen()
     */
    @Override
    protected Pen getPen() {
      return style.getPen();
    }

    /**
     * Curve point at t = 0.5: the chord midpoint plus half of heightScale times (dy, -dx), which
     * gives (50, -10) in the example above. Reads the state set by updateGeometry.
     */
    final double getArcMidX() {
      double sx = sourceLocation.getX();
      double sy = sourceLocation.getY();
      double tx = targetLocation.getX();
      double ty = targetLocation.getY();
      return sx + (tx - sx) * 0.5d + (ty - sy) * (heightScale * 0.5d);
    }

    final double getArcMidY() {
      double sx = sourceLocation.getX();
      double sy = sourceLocation.getY();
      double tx = targetLocation.getX();
      double ty = targetLocation.getY();
      return sy + (ty - sy) * 0.5d - (tx - sx) * (heightScale * 0.5d);
   }
    /**
     * Inverts getArcMidX and getArcMidY. val is the dot product of (dy, -dx) with the point's
     * offset from the chord midpoint, so sliding the point parallel to the chord leaves the height
     * unchanged. Returns false and changes nothing when the style is not an ArcEdgeStyle. Relies
     * on the locations cached by the last configure.
     */
    final boolean setHeightFromPoint(double x, double y) {
        if (style instanceof ArcEdgeStyle) {
          double sx = sourceLocation.getX();
          double sy = sourceLocation.getY();
          double tx = targetLocation.getX();
          double ty = targetLocation.getY();
          double dx = tx - sx;
          double dy = ty - sy;
          double xm = sx + 0.5 * dx;
          double ym = sy + 0.5 * dy;
          double val = dy * (x - xm) - dx * (y - ym);
          if (!style.isRatio()) {
                // Dividing by the chord length gives the signed distance in world units: point
                // (50, -10) on chord (0,0)-(100,0) gives 1000 / 100 = 10.
                double d = Math.sqrt(dx * dx + dy * dy);
                if (d > 0) {
                  val = val / d;
                } else {
                  // With a zero-length chord there is no direction to measure along, so the height
                  // becomes 0.
                  val = 0;
                }
                ((ArcEdgeStyle)style).setHeight(val);
          } else {
              // In ratio mode the height is a fraction of the length, hence the division by length
              // squared: 1000 / 10000 = 0.1, and 0.1 times 100 is again an apex offset of 10.
              double lengthSquared = dx * dx + dy * dy;
              if (lengthSquared > 0) {
                  val = val / lengthSquared;
              } else {
                  val = 0;
              }
              ((ArcEdgeStyle)style).setHeight(val);
          }
          return true;
        }
        return false;
    }


  /**
   * Computes and returns the tangent vector to the receiver's geometry at curve parameter t.
   * @param t The parametrized position on the geometry.
   * @param point The resulting position on the curve in world coordinates.
   * @param tangent The resulting tangent vector on the curve in world coordinates.
   * @return true if the tangent vector was successfully retrieved.
   */
  @Override
  public boolean getTangent(double t, ObjectReference<PointD> point, ObjectReference<PointD> tangent) {
    // Evaluates the cubic form of the arc at t by de Casteljau subdivision, three rounds of linear
    // interpolation with weights q and t. Uses the cached locations, so configure must have run
    // for this edge.
    double q = 1 - t;
    // compute quadratic Bezier control point coordinates for helper triangle
    double sx = sourceLocation.getX();
    double sy = sourceLocation.getY();
    double tx = targetLocation.getX();
    double ty = targetLocation.getY();
    double dx = tx - sx;
    double dy = ty - sy;
    double cx = sx + dx * 0.5d - dy * -heightScale;
    double cy = sy + dy * 0.5d - dx * heightScale;

    // handle 2  Bezier control points
    double x1 = sx * 0.3333333d + cx * 0.66666666d;
    double y1 = sy * 0.3333333d + cy * 0.66666666d;
    double x2 = tx * 0.3333333d + cx * 0.66666666d;
    double y2 = ty * 0.3333333d + cy * 0.66666666d;

    // handle 4 Bezier control points
    double x11 = sx * q + x1 * t;
    double y11 = sy * q + y1 * t;
    double x12 = x1 * q + x2 * t;
    double y12 = y1 * q + y2 * t;
    double x13 = x2 * q + tx * t;
    double y13 = y2 * q + ty * t;

    // handle 3 Bezier control points
    double x21 = x11 * q + x12 * t;
    double y21 = y11 * q + y12 * t;
    double x22 = x12 * q + x13 * t;
    double y22 = y12 * q + y13 * t;

    // The last interpolation is the curve point: t = 0 yields the source location and t = 1 the
    // target. The tangent is the difference of the last two intermediate points, one third of the
    // curve derivative, and is not normalized.
    point.value = new PointD(x21 * q + x22 * t, y21 * q + y22 * t);
    tangent.value = new PointD(x22 - x21, y22 - y21);
    return true;
  }

    /**
     * {@inheritDoc}
     * <p/>
     *   Computes the tangent on the cropped and flattened path of the edge.
     * </p>
     * @param segment The specified segment order index. Here, we have 1 segment
     * @param t The parametrized value in the range [0,1].
     * @param point The resulting position in world coordinates.
     * @param tangent The resulting tangent vector in world coordinates.
     * @return true  if the tangent was successfully retrieved.
     */
    @Override
    public boolean getTangent(int segment, double t, ObjectReference<PointD> point, ObjectReference<PointD> tangent) {
        // The segment index is not read, since the arc has one segment. The tangent is taken on
        // the path cropped at source and target and then flattened again, so t runs along the
        // cropped path rather than the ideal curve.
        ObjectReference<GeneralPath> path = new ObjectReference<GeneralPath>(createPath());
        cropPath(path);
        path.value = path.value.flatten(2);
      return path.value.getTangent(t, point, tangent);
    }

  /**
   * Flattens the path and crops it at source and target.
   */
  @Override
  protected void cropPath(ObjectReference<GeneralPath> path) {
    // The curve is flattened before the base cropping, so cropping works on the flattened path
    // rather than on the quadratic segment.
    path.value = path.value.flatten(1);
    super.cropPath(path);
  }
    /**
   * Indicates that this edge's geometry consists of a single segment.
   * @return 1 always.
   */
    @Override
    public int getSegmentCount() {
        return 1;
    }

    @Override
    protected boolean isAddingBridgesEnabled() {
      return false;
    }

    /**
     * Creates the geometry of the edge as a quadratic curve from the source to the target location.
     */
  @Override
  protected GeneralPath createPath() {
    // Same control point as in isVisible and getTangent. The path is one moveTo and one quadTo, so
    // it changes only through the cached locations and heightScale.
    GeneralPath generalPath = new GeneralPath(5);
    double sx = sourceLocation.getX();
    double sy = sourceLocation.getY();
    double tx = targetLocation.getX();
    double ty = targetLocation.getY();
    double dx = tx - sx;
    double dy = ty - sy;
    double cx = sx + dx * 0.5d - dy * -heightScale;
    double cy = sy + dy * 0.5d - dx * heightScale;
      generalPath.moveTo(sx, sy);
      generalPath.quadTo(cx, cy, tx, ty);
      return generalPath;
    }


    @Override
    protected IArrow getTargetArrow() {
      return style.getTargetArrow();
    }

    /**
     * Gets the arrow displayed at the source point of this edge.
     * This method returns the source arrow as specified by {@code style.getSourceArrow()}.
     * @return the value of the source arrow
     */
    @Override
    protected IArrow getSourceArrow() {
      return style.getSourceArrow();
    }


    /**
     * Acts as its own provider, handle and location. The renderer's fields may have been
     * reconfigured for another edge between calls, so each accessor first restores this handle's
     * style and edge and calls configure before reading or writing geometry.
     */
    private static class HeightHandle implements IHandleProvider, IHandle, IPoint {
      private final IEdge edge;
      private final IArcEdgeStyle style;
      private final ArcEdgeStyleRenderer renderer;

      public HeightHandle(IEdge edge, IArcEdgeStyle style, ArcEdgeStyleRenderer renderer) {
        this.edge = edge;
        this.style = style;
        this.renderer = renderer;
      }

      @Override
      public final Collection<IHandle> getHandles(IInputModeContext context) {
        // The provider yields exactly one handle, this instance.
        return new SingletonCollection<IHandle>(this);
      }

      @Override
      public final double getX() {
        renderer.setStyle(style);
        renderer.setItem(edge);
        renderer.configure();
        // The handle sits on the arc apex and is recomputed on every read, so it follows port
        // moves and height changes.
        return renderer.getArcMidX();
      }

      @Override
      public final double getY() {
        renderer.setStyle(style);
        renderer.setItem(edge);
        renderer.configure();
        return renderer.getArcMidY();
      }

      @Override
      public final IPoint getLocation() {
        return this;
      }

      @Override
      public final HandleType getType() {
        return HandleType.WARP;
      }

      @Override
      public final ICanvasCursor getCursor() {
        return CanvasCursor.getHand();
      }

      /**
       * Nothing is captured at drag start; cancelDrag rebuilds the old height from the original
       * location instead.
       */
      @Override
      public final void initializeDrag(IInputModeContext context) {
      }

      @Override
      public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        renderer.setStyle(style);
        renderer.setItem(edge);
        renderer.configure();
        // The new height comes from projecting the drag point onto the chord perpendicular, so
        // only movement across the chord changes the arc.
        return renderer.setHeightFromPoint(newLocation.x, newLocation.y);
      }

      @Override
      public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
	renderer.setStyle(style);
	renderer.setItem(edge);
	renderer.configure();
	// The original location was the apex, so deriving the height from it restores the height in
	// force before the drag.
	renderer.setHeightFromPoint(originalLocation.x, originalLocation.y);
      }

      /**
       * Each handleMove has already written the height into the style, so nothing is left to
       * commit.
       */
      @Override
      public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      }

        @Override
        public PointD toPointD() {
            return PointExtensions.toPointD(this);
        }
    }
}
