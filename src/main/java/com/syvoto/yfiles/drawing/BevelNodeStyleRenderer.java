/*
 * Draws nodes as rounded rectangles with a bevel look and answers geometry queries for them. It
 * reads radius, inset, color and shadow flag from the style the base renderer has configured for
 * the current node. createVisual and updateVisual both go through BevelNodeVisual.update, which
 * only moves the existing group when nothing but the position changed and otherwise rebuilds its
 * shapes. Hit tests, containment, intersections and the cached outline all use the layout's
 * rounded rectangle, while bounds and visibility grow the layout for the shadow when it is on.
 * Through lookup it also supplies insets, minimum sizes and, when enabled, a drag handle that
 * edits a BevelNodeStyle's radius.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.GeomSupport;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IHandleProvider;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.ISizeConstraintProvider;
import com.syvoto.yfiles.input.PointHandle;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * A node style renderer for the <code>BevelNodeStyle</code>.
 * <br/>
 *
 * @see com.syvoto.yfiles.drawing.BevelNodeStyle
 * @see com.syvoto.yfiles.drawing.IBevelNodeStyle
 */
public class BevelNodeStyleRenderer extends AbstractNodeStyleRenderer<IBevelNodeStyle> {

  /**
   * Static, so one shadow factory is shared by every renderer and visual. It is created by the
   * first visual drawn with a shadow, and its shadow size is reset to the current radius before
   * each use.
   */
  private static ShadowFactory shadowCache;

  /**
   * The buffered outline of the node style.
   * The outline will be buffered when {@link #getOutline} is invoked.
   */
  private GeneralPath outlineCache = new GeneralPath(10);
  /**
   * Off by default; while it is off, lookup never returns the radius handle provider.
   */
  private boolean radiusHandleProviderEnabled;

  /**
   * Creates a new node style renderer for {@link com.syvoto.yfiles.drawing.IBevelNodeStyle} instances.
   */
  public BevelNodeStyleRenderer() {
    super(IBevelNodeStyle.class);
  }

  /**
   * Returns the color as defined in the style.
   */
  protected Color getColor() {
    return style.getColor();
  }

  /**
   * Returns the inset as defined in the style.
   */
  protected double getInset() {
    return style.getInset();
  }

  /**
   * Creates the visual for a node bevel.
   * The node will be rendered as a filled rounded rectangle with a bevel effect.
   *
   * @see Overrides {@link com.syvoto.yfiles.drawing.AbstractNodeStyleRenderer#createVisual(com.syvoto.yfiles.drawing.IRenderContext)}
   */
  @Override
  public Node createVisual(final IRenderContext context) {
    // A fresh BevelNodeVisual is filled through the same update path that reused visuals take.
    return new BevelNodeVisual().update(getColor(), getInset(), getLayout(), getRadius(), style.isDrawingShadow(), context);
  }

  /**
   * Updates the visual and returns it.
   * If the visual is not an instance of <code>BevelNodeVisual</code>, a new
   * visual will be created, otherwise the visual will be updated.
   *
   * @see Overrides {@link com.syvoto.yfiles.drawing.AbstractNodeStyleRenderer#updateVisual(com.syvoto.yfiles.drawing.IRenderContext, javafx.scene.Node)}
   */
  @Override
  public Node updateVisual(final IRenderContext context, final Node oldVisual) {
    // Only a visual of this renderer's own visual type can be reused; anything else, including
    // null, gets a new one.
    if (oldVisual instanceof BevelNodeVisual) {
      return ((BevelNodeVisual) oldVisual).update(getColor(), getInset(), getLayout(), getRadius(), style.isDrawingShadow(), context);
    }
    return createVisual(context);
  }

  /**
   * Clears the given path and fills it with a rectangle whose two bottom corners are quadratic
   * curves; the same path is returned. The horizontal arc is capped at half the width and the
   * vertical arc at the height: width 40, height 10 and radius 30 give arc 20 and bottomArc 10.
   */
  final static GeneralPath createBottomRoundedPath(GeneralPath path, double x, double y, double width, double height, double radius) {
    path.clear();
    final double arc = Math.min(width * 0.5, radius);
    final double bottomArc = Math.min(height, radius);
    path.moveTo(x, y);
    path.lineTo(x + width, y);
    path.lineTo(x + width, y + height - bottomArc);
    path.quadTo(x + width, y + height, x + width - arc, y + height);
    path.lineTo(x + arc, y + height);
    path.quadTo(x, y + height, x, y + height - bottomArc);
    path.close();
    return path;
  }

  /**
   * Counterpart of createBottomRoundedPath with the rounding on the two top corners. The same caps
   * apply, so the curves never overlap across the width or run past the height.
   */
  final static GeneralPath createTopRoundedPath(GeneralPath path, double x, double y, double width, double height, double radius) {
    path.clear();
    final double arc = Math.min(width * 0.5, radius);
    final double topArc = Math.min(height, radius);
    path.moveTo(x, y + topArc);
    path.quadTo(x, y, x + arc, y);
    path.lineTo(x + width - arc, y);
    path.quadTo(x + width, y, x + width, y + topArc);
    path.lineTo(x + width, y + height);
    path.lineTo(x, y + height);
    path.close();
    return path;
  }

  /**
   * Invalidates the outline cache when the style is configured.
   * @see Overrides {@link com.syvoto.yfiles.drawing.AbstractStyleRenderer#configure()}
   */
  @Override
  protected void configure() {
    // Clearing the cache here makes getOutline build the path for the newly configured node and
    // style instead of returning the previous node's outline.
    super.configure();
    outlineCache = null;
  }

  /**
   * Delegates the getRadius call to the style.
   */
  protected double getRadius() {
    return this.style.getRadius();
  }

  /**
   * Returns an intersection point if there is one.
   * This implementation takes the rounded corners into account.
   */
  @Override
  public PointD getIntersection(final PointD inner, final PointD outer) {
    return GeomSupport.findeLineIntersectionWithRoundRect(inner, outer, getLayout(), getRadius());
  }

  /**
   * Returns true if the given point is inside the style.
   * This implementation takes the rounded corners into account.
   */
  @Override
  public boolean isInside(final PointD location) {
    return GeomSupport.roundRectContains(location, getLayout(), getRadius());
  }

  /**
   * Returns <code>true</code> if the style is hit by the given point, taking the rounded corners into account.
   */
  @Override
  public boolean isHit(
      final PointD location, final ICanvasContext context) {
    return GeomSupport.roundRectIsHit(location, getLayout(), getRadius(),
        context.getHitTestRadius());
  }

  /**
   * Returns the outline.
   * This implementation returns a rounded-rectangle outline which takes the rounded corners into account.
   */
  @Override
  public GeneralPath getOutline() {
    // Returns the same path object until configure clears it, so all callers within one
    // configuration share one instance.
    if (outlineCache != null) {
      return outlineCache;
    } else {
      final IRectangle layout = getLayout();
      return outlineCache = GeomSupport.createRoundRectPath(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight(),
          getRadius());
    }
  }

  /**
   * Callback that allows to provide implementations for the interfaces <ul>
   * <li>{@link IInsetsProvider}</li>
   * <li>{@link ISizeConstraintProvider}</li>
   * <li>{@link IHandleProvider} for {@link BevelNodeStyle} instances</li>
   * </ul>
   */
  @Override
  public <TLookup> TLookup lookup(final Class<TLookup> lookupSourceClass) {
    // Each call wraps the current style in a new provider. The handle provider needs a concrete
    // BevelNodeStyle, because it writes the radius through setRadius, and it also needs the
    // configured item.
    if (lookupSourceClass == IInsetsProvider.class) {
      return (TLookup) new BevelInsetsProvider(style);
    } else if (lookupSourceClass == ISizeConstraintProvider.class) {
      return (TLookup) new BevelSizeConstraintProvider(style);
    } else if (lookupSourceClass == IHandleProvider.class && isRadiusHandleProviderEnabled() && style instanceof BevelNodeStyle) {
        return (TLookup) new BevelRadiusHandleProvider(((BevelNodeStyle) style), item);
    } else {
      return super.lookup(lookupSourceClass);
    }
  }

  /**
   * Specifies whether the handle provider can be used for changing the arc length of the bevel.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isRadiusHandleProviderEnabled() {
    return radiusHandleProviderEnabled;
  }

  /**
   * Updates {@link #isRadiusHandleProviderEnabled()} to the given value.
   * @param radiusHandleProviderEnabled The new value
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRadiusHandleProviderEnabled(boolean radiusHandleProviderEnabled) {
    this.radiusHandleProviderEnabled = radiusHandleProviderEnabled;
  }

  /**
   * @see Overrides {@link com.syvoto.yfiles.drawing.AbstractStyleRenderer#getBounds(com.syvoto.yfiles.canvas.ICanvasContext)}
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    // A shadow grows the layout by an offset of 3 and a blur of 4: the left and top edges move out
    // by 1 and the right and bottom edges by 7. A layout of (0,0,100,50) becomes (-1,-1,108,58).
    if (style.isDrawingShadow()) {
      final RectD rect = getLayout().toRectD();

      // add the increase of rect due to offset and blur
      double minX = Math.min(rect.getMinX(), rect.getMinX() + 3.0 - 4.0);
      double minY = Math.min(rect.getMinY(), rect.getMinY() + 3.0 - 4.0);
      double maxX = Math.max(rect.getMaxX(), rect.getMaxX() + 3.0 + 4.0);
      double maxY = Math.max(rect.getMaxY(), rect.getMaxY() + 3.0 + 4.0);

      return new RectD(minX, minY, maxX - minX, maxY - minY);
    } else {
      return super.getBounds(context);
    }
  }

  /**
   * @see Overrides {@link com.syvoto.yfiles.drawing.AbstractStyleRenderer#isVisible(com.syvoto.yfiles.geometry.RectD, com.syvoto.yfiles.canvas.ICanvasContext)}
   */
  @Override
  public boolean isVisible(RectD clip, ICanvasContext context) {
    // Uses the same enlarged rectangle as getBounds, so a node whose shadow alone reaches into the
    // clip still counts as visible; the two computations must stay in step.
    if(style.isDrawingShadow()) {
      RectD rect = getLayout().toRectD();
      double minX = Math.min(rect.getMinX(), rect.getMinX() + 3.0 - 4.0);
      double minY = Math.min(rect.getMinY(), rect.getMinY() + 3.0 - 4.0);
      double maxX = Math.max(rect.getMaxX(), rect.getMaxX() + 3.0 + 4.0);
      double maxY = Math.max(rect.getMaxY(), rect.getMaxY() + 3.0 + 4.0);

      return clip.intersects(new RectD(minX, minY, maxX - minX, maxY - minY));
    } else {
      return super.isVisible(clip, context);
    }
  }

  private static class BevelInsetsProvider implements IInsetsProvider<INode> {

    private final IBevelNodeStyle style;

    public BevelInsetsProvider(final IBevelNodeStyle style) {
      this.style = style;
    }

    @Override
    public final InsetsD getInsets(final INode item) {
      // Every side gets the radius plus 1 as inset, for example 11 for radius 10, which keeps
      // inset content clear of the rounded corners.
      final double delta = style.getRadius() + 1;
      return new InsetsD(delta);
    }
  }

  /**
   * Provide size constraints depending on the style's radius.
   */
  private static class BevelSizeConstraintProvider implements ISizeConstraintProvider<INode> {

    private final IBevelNodeStyle style;

    public BevelSizeConstraintProvider(final IBevelNodeStyle style) {
      this.style = style;
    }

    @Override
    public final SizeD getMinimumSize(final INode node) {
      // Width and height must each be at least two radii plus 2 so both rounded corners fit along
      // a side: radius 10 gives a 22 by 22 minimum. There is no upper limit.
      final double size = style.getRadius() * 2 + 2;
      return new SizeD(size, size);
    }

    @Override
    public final SizeD getMaximumSize(final INode node) {
      return SizeD.getInfinite();
    }

    @Override
    public final RectD getMinimumEnclosedArea(final INode node) {
      return RectD.getEmpty();
    }
  }

  /**
   * Serves as the point that its own handle moves. The point sits on the node's top edge, radius
   * units right of the left edge, and writing its x changes the style's radius.
   */
  private static class BevelRadiusHandleProvider implements IHandleProvider, IPoint, IPointSetter {
    private final BevelNodeStyle style;
    private final INode node;

    public BevelRadiusHandleProvider(BevelNodeStyle style, INode node) {
      this.style = style;
      this.node = node;
    }

    @Override
    public final double getX() {
      // Read from the node layout and style on each call, so the handle follows node moves and
      // radius changes.
      return node.getLayout().getX() + style.getRadius();
    }

    @Override
    public final double getY() {
      return node.getLayout().getY();
    }

    @Override
    public final void setX(double value) {
      // The new radius is the distance from the node's left edge, raised to at least the inset.
      // With layout x 100 and inset 2, dragging to 115 sets radius 15 and dragging to 90 sets
      // radius 2. The style object itself is changed, so every node using that instance is
      // affected.
      double delta = value - node.getLayout().getX();
      if (delta < style.getInset()) {
        delta = style.getInset();
      }
      style.setRadius(delta);
    }

    /**
     * Vertical movement is ignored, so the handle stays on the top edge.
     */
    @Override
    public final void setY(double value) {
    }

    @Override
    public final Collection<IHandle> getHandles(IInputModeContext context) {
      ArrayList<IHandle> result = new ArrayList<IHandle>();
      // A single handle whose location and setter are both this object.
      result.add(PointHandle.create(this, this, CanvasCursor.getHand(), HandleType.WARP));
      return result;
    }

    @Override
    public PointD toPointD() {
      return PointExtensions.toPointD(this);
    }
  }

  /**
   * Special node visual group. Apart from grouping it will also apply special effects for bevel.
   */
  class BevelNodeVisual extends VisualGroup2 {

    /**
     * Values from the last build; update compares them to decide whether the shapes can be kept.
     */
    private double radius;
    private double inset;
    private boolean drawingShadow;
    /**
     * Kept across rebuilds so the shared shadow factory can update the existing shadow node
     * instead of creating another.
     */
    private Node shadowVisual;
    private Color color;

    public BevelNodeVisual() {
    }

    public Node update(Color color, double inset, final IRectangle bounds, double radius, boolean drawShadow, final IRenderContext context) {
      // The shapes are kept only when every value and the size match, and then the group is only
      // moved. Color is compared by reference with ==, so an equal but distinct Color instance
      // still causes a rebuild.
      if (color == this.color
          && this.radius == radius
          && this.inset == inset
          && drawShadow == this.drawingShadow
          && getSize().getWidth() == bounds.getWidth()
          && getSize().getHeight() == bounds.getHeight()) {
        double x = bounds.getX();
        double y = bounds.getY();
        setLayoutX(x);
        setLayoutY(y);
        return this;
      }
      // Stores the new values first, then clears the children and rebuilds them in local
      // coordinates; the whole group is positioned through its layout.
      this.color = color;
      this.radius = radius;
      this.drawingShadow = drawShadow;
      this.inset = inset;
      this.setSize(bounds.toSizeD());
      this.getChildren().clear();
      buildVisuals(bounds, color, inset, radius, drawShadow, context);
      setLayoutX(bounds.getX());
      setLayoutY(bounds.getY());
      return this;
    }

    /**
     * Shapes are placed relative to the group origin (0,0); the group's layout position supplies
     * the node's location.
     */
    private void buildVisuals(final IRectangle bounds, final Color color, double inset, double radius, boolean drawShadow, final IRenderContext context) {
      double x = 0;
      double y = 0;
      double width = bounds.getWidth();
      double height = bounds.getHeight();

      Rectangle fillRectangle, sharpRectangle, beveledRectangle;

      // general paint colors
      Color highlight = ImageSupport.mix(Color.WHITE, color, 0.85);
      Color shadowPaint = color;
      Color bevelTop = ImageSupport.mix(Color.WHITE, color, 0.75);
      Color bevelBottom = ImageSupport.mix(Color.WHITE, color, 0.2f);

      // Vertical gradient over the fill. The top half fades from bevelTop to bevelBottom, then a
      // hard step at 0.5 switches to the plain color for the bottom half, which gives the bevel
      // look.
      LinearGradient gradient = new LinearGradient(
              0.0f, 0.0f, 0.0f, 1.0f,
              true, CycleMethod.NO_CYCLE,
              new Stop[]{
                      new Stop(0, bevelTop),
                      new Stop(0.5, bevelBottom),
                      new Stop(0.5, shadowPaint),
                      new Stop(1, shadowPaint),
      });

      // With insetLeft 0 the fill covers the whole node, while both stroked rectangles are inset
      // on every side: width 60 and inset 2 give strokes 56 wide starting at 2.
      double insetLeft = 0.0;
      RectD bevelRectBounds = new RectD(
              x + inset,
              y + inset,
              width - inset * 2.0,
              height - inset * 2.0);
      RectD sharpRectBounds = new RectD(
              x + inset,
              y + inset,
              width - inset * 2.0,
              height - inset * 2.0);
      RectD filledBounds = new RectD(
              x + insetLeft,
              y + insetLeft,
              width - insetLeft * 2.0,
              height - insetLeft * 2.0);
      // A 1-unit outline in the base color and a 2-unit highlight in the lightest tint, both
      // centered on the shape edge.
      Pen sharpPen = new Pen(shadowPaint);
      sharpPen.setThickness(1.0d);
      sharpPen.setStrokeType(StrokeType.CENTERED);
      Pen beveledPen = new Pen(highlight);
      beveledPen.setThickness(2.0d);
      beveledPen.setStrokeType(StrokeType.CENTERED);

      if (drawShadow) {
        // The factory gets this visual's radius before each create or update of the shadow node.
        // The shadow is added to the group first, so it lies beneath the other shapes.
        if(shadowCache == null) {
          shadowCache = new ShadowFactory(this);
        }

        shadowCache.setShadowSize(radius);
        if(shadowVisual == null) {
          shadowVisual = shadowCache.createVisualFor(context,this);
          if(AbstractStyleRenderer.enabled) {
            shadowVisual = shadowCache.updateVisualFor(context, shadowVisual, this);
          }
        } else {
          shadowVisual = shadowCache.updateVisualFor(context, shadowVisual, this);
        }
        this.getChildren().add(shadowVisual);
      }

      beveledRectangle = new Rectangle();
      beveledRectangle.setWidth(bevelRectBounds.getWidth());
      beveledRectangle.setHeight(bevelRectBounds.getHeight());
      beveledPen.styleShape(beveledRectangle);
      // JavaFX arc width and height are corner diameters, so twice the radius gives corners of the
      // style's radius.
      beveledRectangle.setArcWidth(radius * 2.0f);
      beveledRectangle.setArcHeight(radius * 2.0f);
      beveledRectangle.setFill(null);
      beveledRectangle.setLayoutX(inset);
      beveledRectangle.setLayoutY(inset);

      sharpRectangle = new Rectangle();
      sharpRectangle.setWidth(sharpRectBounds.getWidth());
      sharpRectangle.setHeight(sharpRectBounds.getHeight());
      sharpPen.styleShape(sharpRectangle);
      sharpRectangle.setArcWidth(radius * 2.0f);
      sharpRectangle.setArcHeight(radius * 2.0f);
      sharpRectangle.setFill(null);
      sharpRectangle.setLayoutX(inset);
      sharpRectangle.setLayoutY(inset);

      fillRectangle = new Rectangle();
      fillRectangle.setWidth(filledBounds.getWidth());
      fillRectangle.setHeight(filledBounds.getHeight());
      fillRectangle.setFill(gradient);
      fillRectangle.setStroke(null);
      fillRectangle.setArcWidth(radius * 2.0f);
      fillRectangle.setArcHeight(radius * 2.0f);
      fillRectangle.setLayoutX(insetLeft);
      fillRectangle.setLayoutY(insetLeft);

      // Drawing order: the gradient fill at the bottom, then the wide highlight stroke, then the
      // thin outline on top.
      this.getChildren().addAll(fillRectangle, beveledRectangle, sharpRectangle);
    }
  }

}
