package com.syvoto.yfiles.drawing;

import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.GeomSupport;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * Renders a node as a rounded rectangle with a translucent white highlight in its upper left part
 * and an optional drop shadow. The outline, hit test and intersection all use the same layout and
 * radius as the drawn plate.
 */
public class ShinyPlateNodeStyleRenderer extends AbstractNodeStyleRenderer<IShinyPlateNodeStyle> {
  // a ShadowFactory is only created when required
  private static ShadowFactory shadowFactory;
  /**
   * Rebuilt lazily by getOutline and reset in configure, so it only ever describes the layout and
   * radius of the current configuration.
   */
  private GeneralPath cachedOutline;

  public ShinyPlateNodeStyleRenderer() {
    super(IShinyPlateNodeStyle.class);
  }

  /**
   * Creates the visual for a node using the specified style.
   * @see #configure()
   * @param context The instance context class holds all necessary information for a renderer.
   * @return The visual.
   */
  @Override
  public Node createVisual(IRenderContext context) {
    ShinyPlateVisual p = new ShinyPlateVisual();
    p.update(style.getPaint(), style.getPen(), getLayout(), style.getRadius(), drawShadow(), context);
    return p;
  }

  /**
   * Updates the visual for a node using the specified style.
   * @see #createVisual(IRenderContext)
   * @param context The instance context class holds all necessary information for a renderer.
   * @param oldVisual The visual from the last call of either {@link #updateVisual(IRenderContext,Node)} or
   *   {@link #createVisual(IRenderContext)} which can be re-used.
   * @return The updated visual.
   */
  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // Only a visual created by this renderer is reused; any other node, or null, gets a fresh
    // visual.
    ShinyPlateVisual p = (oldVisual instanceof ShinyPlateVisual) ? (ShinyPlateVisual)oldVisual : null;
    if (p != null) {
      p.update(getPaint(), getPen(), getLayout(), getRadius(), drawShadow(), context);
      return p;
    }
    return createVisual(context);
  }

  /**
   * Finds the intersection of the node and a line originating in the center of the node, specified by a given {@link PointD}.
   * @param inner     the center of the node
   * @param outer     the end point of the line
   * @return A point on the boundary of the node or null if no intersection could be found.
   */
  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    return GeomSupport.findeLineIntersectionWithRoundRect(inner, outer, getLayout(), getRadius());
  }

  /**
   * Returns whether the point lies inside the associated shape.
   * @param location the point to check
   * @return true, if the point is (geometrically) inside of the node, false otherwise
   */
  @Override
  public boolean isInside(PointD location) {
    return GeomSupport.roundRectContains(location, getLayout(), getRadius());
  }

  /**
   * Returns whether or not the given coordinates lie inside the area to be hit.
   * @see #isInside(PointD)
   * @param context The current canvas context
   * @param location The location to check
   * @return true, if the node should be considered hit, false otherwise.
   */
  @Override
  public boolean isHit(PointD location, ICanvasContext context) {
    return GeomSupport.roundRectIsHit(location, getLayout(), getRadius(), context.getHitTestRadius());
  }

  /**
   * Gets a {@link GeneralPath} that describes the outline of the node.
   * @return The outline of the node.
   */
  @Override
  public GeneralPath getOutline() {
    // The cached path is valid only until the next configure call, which clears it.
    if (cachedOutline != null) {
      return cachedOutline;

    }

    IRectangle r = getLayout();
    return cachedOutline = GeomSupport.createRoundRectPath(r.getX(), r.getY(), r.getWidth(), r.getHeight(), getRadius());
  }

  @Override
  protected void configure() {
    super.configure();
    // Clearing here makes getOutline follow layout or radius changes between configurations.
    cachedOutline = null;    
  }

  protected boolean drawShadow() {
    return style.isDrawingShadow();
  }

  protected Paint getPaint() {
    return style.getPaint();
  }

  protected Pen getPen() {
    return style.getPen();
  }

  protected double getRadius() {
    return style.getRadius();
  }

  class ShinyPlateVisual extends VisualGroup2{
    private Paint fill;
    private Pen pen;
    private double radius;
    private boolean shadow;
    private Node shadowNode;

    public ShinyPlateVisual() {}

    public final ShinyPlateVisual update(Paint fill, Pen pen, IRectangle rectangle, double radius, boolean shadow, IRenderContext context) {
      // The children are rebuilt only when paint, pen, radius, shadow flag or size changed. A pure
      // move only shifts the layout position below, so dragging a node does not recreate its
      // shapes. Paint and pen are compared by reference, so an equal but distinct instance still
      // causes a rebuild.
      if (fill != this.fill || this.pen != pen || this.radius != radius || this.shadow != shadow || getSize().getWidth() != rectangle.getWidth() || getSize().getHeight() != rectangle.getHeight()) {
        this.pen = pen;
        this.fill = fill;
        this.radius = radius;
        this.shadow = shadow;
        setSize(rectangle.toSizeD());
        getChildren().clear();
        buildVisual(rectangle, fill, pen, radius, shadow, context);
      }
      // The shapes are built at the origin (x and y are 0 in buildVisual), so the node position is
      // applied only through the group's layout offset.
      this.setLayoutX(rectangle.getX());
      this.setLayoutY(rectangle.getY());
      return this;
    }


    /**
     * Builds the plate, the highlight and, if requested, the shadow in local coordinates. The
     * child order is shadow, plate, highlight, so the shadow is painted beneath everything.
     */
    private void buildVisual(IRectangle rectangle, Paint fill, Pen pen, double radius, boolean shadow, IRenderContext context) {
      double x = 0.0;
      double y = 0.0;
      double width = rectangle.getWidth();
      double height = rectangle.getHeight();
      // the outer 'plate'
      RectD r = new RectD(x, y, width, height);

      // the inner highlight
      final double innerWidth = min(width, max(0.65 * width, radius * 2));
      final double innerHeight = min(height, max(0.8 * height, radius * 2));
      // The corner radius is clamped to half the smaller inner side so the rounded corners cannot
      // overlap.
      double rad = min(radius, min(innerWidth * 0.5, innerHeight * 0.5));

      // shiftX pulls the highlight's corners inward and bends its lower right edge. It stays below
      // 40% of either inner side so the curve control points remain inside the highlight.
      double shiftX = min(rad * 0.75d, min(innerWidth * 0.4, innerHeight * 0.4));

      GeneralPath gp = new GeneralPath();
      gp.moveTo(x + rad - shiftX, y + rad);
      gp.quadTo(x + rad - shiftX, y + rad - shiftX, x + rad, y + rad - shiftX);
      gp.lineTo(x + innerWidth - rad, y + rad - shiftX);
      gp.quadTo(x + innerWidth - rad + shiftX, y + rad - shiftX, x + innerWidth - rad + shiftX, y + rad);
      gp.quadTo(x + innerWidth - rad + shiftX, y + rad + shiftX, x + innerWidth * 0.5 + shiftX, y + innerHeight * 0.5 + shiftX);
      gp.quadTo(x + rad + shiftX, y + innerHeight - rad + shiftX, x + rad, y + innerHeight - rad + shiftX);
      gp.quadTo(x + rad - shiftX, y + innerHeight - rad + shiftX, x + rad - shiftX, y + innerHeight - rad);
      gp.lineTo(x + rad - shiftX, y + rad);

      // gradient.
      double lx = (innerWidth - 2 * shiftX);
      double ly = (innerHeight - 2 * shiftX);
      double llength = lx * lx + ly * ly;
      // This reduces to atan(lx² / ly²); the squared length cancels out. With lx equal to ly the
      // angle is atan(1), which is 45 degrees.
      double angle = atan(lx * lx / llength / (ly * ly / llength));
      double angleDeg = angle * 360 / (2 * PI);
      Stop[] stops = {new Stop(0, Color.rgb(255, 255, 255, 200.0 / 255.0)), new Stop(0.8, Color.rgb(255, 255, 255, 20.0 / 255.0))};

      angle = Math.toRadians(angleDeg);
      double cos = cos(angle);
      double sin = sin(angle);
      // The end point is scaled so its larger component is 1 and lies on the edge of the
      // proportional unit box. At 45 degrees cos and sin are both about 0.707, the factor is about
      // 1.414, and the gradient runs from (0,0) to (1,1).
      double factor = 1 / max(cos, sin);
      PointD origin = PointD.getOrigin();
      // The coordinates are proportional (true), so the gradient stretches with the highlight's
      // bounds rather than using absolute units.
      LinearGradient orientation = new LinearGradient(origin.getX(), origin.getY(), cos * factor, sin * factor, true, CycleMethod.NO_CYCLE, stops);

      Rectangle rect = new Rectangle();
      rect.setWidth(r.getWidth());
      rect.setHeight(r.getHeight());
      // The plate uses the clamped radius rad, not the style radius, so small nodes do not get
      // arcs larger than their sides.
      rect.setArcHeight(rad * 2);
      rect.setArcWidth(rad * 2);
      // A null paint leaves the plate unfilled; a null pen leaves the rectangle's JavaFX stroke defaults in place.
      if (fill != null) {
        rect.setFill(fill);
      } else {
        rect.setFill(null);
      }
      if (pen != null) {
        pen.styleShape(rect);
      }

      Path p = gp.createPath(null, null, null, null);
      p.setFill(orientation);
      p.setStroke(null);

      // the shadow
      if (shadow) {
        // The factory is static and created on first use, so one instance serves every renderer
        // and visual.
        if (shadowFactory == null) {
          shadowFactory = new ShadowFactory(ShinyPlateVisual.this);
        }
        // The corner radius is set on the shared factory right before each use, because another
        // visual may have changed it.
        shadowFactory.setShadowSize(rad);
        // A shadow node made for an earlier build is updated instead of recreated.
        if (shadowNode == null) {
          shadowNode = shadowFactory.createVisualFor(context, this);
          if (AbstractStyleRenderer.enabled) {
            shadowNode = shadowFactory.updateVisualFor(context, shadowNode, this);
          }
        }
        else {
          shadowNode = shadowFactory.updateVisualFor(context, shadowNode, this);
        }
        getChildren().add(shadowNode);
      }

      getChildren().addAll(rect, p);
    }
  }

  /**
   * Gets the area affected by this renderer.
   * This is overridden to take the shadow into account.
   * @param context The instance context class holds all necessary information for a renderer.
   * @return area affected by this renderer.
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    if (drawShadow()) {
      RectD layout = getLayout().toRectD();
      // The shadow bounds reach 1 unit above and left of the layout and 7 units below and right.
      // For a layout from (0,0) to (100,50) this gives (-1,-1) to (107,57).
      double minX = Math.min(layout.getMinX(), layout.getMinX() + 3.0 - 4.0);
      double minY = Math.min(layout.getMinY(), layout.getMinY() + 3.0 - 4.0);
      double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + 3.0 + 4.0);
      double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + 3.0 + 4.0);
      return new RectD(minX, minY, maxX - minX, maxY - minY);
    }
    return super.getBounds(context);
  }

  /**
   * Determines whether this renderer's shape intersects with the given rectangle.
   * Uses the same bounds computation as {@link #getBounds(ICanvasContext)}, which takes the shadow into account.
   * @see #getBounds(ICanvasContext)
   * @param rectangle the rectangle to test in world coordinates
   * @param canvasContext the context that contains additional information
   * @return true if this renderer's shape intersects the given rectangle, false otherwise
   */
  @Override
  public boolean isVisible(RectD rectangle, ICanvasContext canvasContext) {
    // Uses the same enlarged rectangle as getBounds, so a node stays visible while only its shadow
    // lies in view.
    if (drawShadow()) {
      RectD layout = getLayout().toRectD();
      double minX = Math.min(layout.getMinX(), layout.getMinX() + 3.0 - 4.0);
      double minY = Math.min(layout.getMinY(), layout.getMinY() + 3.0 - 4.0);
      double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + 3.0 + 4.0);
      double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + 3.0 + 4.0);
      return rectangle.intersects(new RectD(minX, minY, maxX - minX, maxY - minY));
    }
    return super.isVisible(rectangle, canvasContext);
  }

  /**
   * Returns the insets from this renderer's style.
   * @see IShinyPlateNodeStyle#getInsets()
   * @param lookupType the type for which a lookup instance is requested
   * @return the insets provider
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> lookupType) {
    if (lookupType == IInsetsProvider.class) {
      // A new provider is created per lookup. It reads the style's insets at call time.
      return (TLookup) new StyleInsetsProvider(style);
    }
    return super.lookup(lookupType);
  }

  /**
   * Returns the insets defined in the style.
   * @see IShinyPlateNodeStyle#getInsets()
   */
  private static class StyleInsetsProvider implements IInsetsProvider<INode> {
    private final IShinyPlateNodeStyle style;

    public StyleInsetsProvider(IShinyPlateNodeStyle style) {
      this.style = style;
    }

    /**
     * Returns the insets defined in the style.
     * @param item the node for which insets should be returned
     * @return the insets specified in the {@link IShinyPlateNodeStyle}'s insets property.
     */
    @Override
    public final InsetsD getInsets(INode item) {
      return style.getInsets();
    }
  }
}
