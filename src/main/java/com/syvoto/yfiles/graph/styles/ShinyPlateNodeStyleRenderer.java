/*
 * Draws a node of a ShinyPlateNodeStyle as a rounded rectangle with a glossy highlight and an
 * optional shadow, and answers the bounds, visibility, hit, marquee, outline and lookup queries
 * for it. Each per-node accessor stores the given style and node in this renderer's fields and
 * returns the renderer itself, so later queries answer for the node stored last. A style of any
 * other type gets a fixed fallback object instead. The visuals are ShinyPlateVisual groups that
 * rebuild their shapes only when the paint, pen, radius, shadow flag or size changed.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.GeomUtilities;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * A specialized renderer implementation for {@link ShinyPlateNodeStyle}.
 */
public class ShinyPlateNodeStyleRenderer
        implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  /**
   * Read by drawShadow, getPaint, getPen, getRadius and the insets provider, so one of the
   * accessors must have stored a style before any of them runs, or they fail with a
   * NullPointerException.
   */
  private ShinyPlateNodeStyle style;
  private INode node;
  /**
   * Static, so all renderer instances share one factory; it is created lazily by the first visual
   * that draws a shadow.
   */
  private static ShinyPlateGlossFactory glossFactory;
  /**
   * Filled by getOutline and cleared by configure, so the outline follows the node and radius
   * stored by the last configuring accessor.
   */
  private GeneralPath outlineCache;

  /**
   * Gets the style instance that is currently associated with this renderer.
   */
  protected final ShinyPlateNodeStyle getStyle() {
    return style;
  }

  /**
   * Sets the style instance that is currently associated with this renderer.
   * @param value The specified instance.
   */
  protected final void setStyle(ShinyPlateNodeStyle value) {
    style = value;
  }

  /**
   * Gets the node that is currently associated with this renderer.
   */
  protected final INode getNode() {
    return node;
  }

  /**
   * Sets the node that is currently associated with this renderer.
   * @param value The specified instance.
   */
  protected final void setNode(INode value) {
    node = value;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // Any other style type, and a null style, maps to null here and selects the fallback branch.
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      // Clears the cached outline so that the next getOutline call rebuilds it from this node's
      // layout and this style's radius.
      configure();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      configure();
      return this;
    } else {
      return IBoundsProvider.EMPTY;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      configure();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      configure();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      // Unlike the accessors above, this one does not call configure; isVisible reads the layout
      // directly and never uses the cached outline.
      setStyle(s);
      setNode(node);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      // No configure here; lookup calls configure itself when it hands out this renderer.
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(IInputModeContext inputModeContext, RectD box) {
    IRectangle layout = getLayout();
    // Tests against the full layout rectangle, not the rounded outline, so a marquee that touches
    // only a cut-off corner still selects the node.
    return box.intersects(new RectD(layout));
  }

  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    ShinyPlateNodeStyle s = (style instanceof ShinyPlateNodeStyle ? (ShinyPlateNodeStyle)style : null);
    if (s != null) {
      setStyle(s);
      setNode(node);
      configure();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  public final IRectangle getLayout() {
    // Read anew on each call, so hit, visibility and bounds results follow the node's current
    // layout, while the outline cache does not.
    return node.getLayout();
  }

  @Override
  public Node createVisual(IRenderContext context) {
    return new ShinyPlateNodeStyleRenderer.ShinyPlateVisual().refresh(getPaint(), getPen(), getLayout(), getRadius(), drawShadow(), context);
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // A visual of any other type is not reused; a fresh plate visual is created in its place.
    ShinyPlateNodeStyleRenderer.ShinyPlateVisual oldPlateVisual = oldVisual instanceof ShinyPlateNodeStyleRenderer.ShinyPlateVisual?(ShinyPlateNodeStyleRenderer.ShinyPlateVisual)oldVisual :null;
    if(oldPlateVisual != null) {
      return oldPlateVisual.refresh(getPaint(), getPen(), getLayout(), getRadius(), drawShadow(), context);
    } else {
      return createVisual(context);
    }
  }

  /**
   * Gets the outline of the plate shape that is drawn by this renderer implementation.
   * @return A cached path that describes the shape of the round rectangle.
   */
  @Override
  public GeneralPath getOutline() {
    if (outlineCache != null) {
      return outlineCache;
    }
    IRectangle layout = getLayout();
    // The result stays cached until configure runs. For example, a layout at (10, 20) of size 100
    // x 50 with radius 5 gives a 100 x 50 rounded rectangle path with corner radius 5.
    return outlineCache = GeneralPath.createRoundRectanglePath(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight(), getRadius());
  }

  /**
   * Configures this renderer implementation. This resets the cached outline.
   */
  protected void configure() {
    outlineCache = null;
  }

  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    return GeomUtilities.findeLineIntersectionWithRoundRect(inner, outer, getLayout(), getRadius());
  }

  @Override
  public boolean isInside(PointD point) {
    return GeomUtilities.roundRectContains(point, getLayout(), getRadius());
  }

  @Override
  public boolean isHit(IInputModeContext context, PointD p) {
    // The hit-test radius of the context widens the tested area, so clicks just outside the
    // rounded edge still count as hits.
    return GeomUtilities.roundRectIsHit(p, getLayout(), getRadius(), context.getHitTestRadius());
  }

  /**
   * Gets a value indicating whether a drop shadow should be drawn below the plate.
   */
  protected boolean drawShadow() {
    return style.isShadowDrawingEnabled();
  }

  /**
   * Gets the brush used for rendering the interior of the plate.
   */
  protected Paint getPaint() {
    return style.getPaint();
  }

  /**
   * Gets the pen used for the outline of the plate.
   */
  protected Pen getPen() {
    return style.getPen();
  }

  /**
   * Gets the corner radius of the plate.
   */
  protected double getRadius() {
    return style.getRadius();
  }

  @Override
  public boolean isVisible(ICanvasContext context, RectD bounds) {
    if (drawShadow()) {
      // enlarge the layout by the shadow offset (3) and the shadow size (4)
      RectD layoutBounds = getLayout().toRectD();
      // For a layout at (0, 0) of size 100 x 50, x1 = min(0, -1) = -1 and x2 = max(100, 107) =
      // 107, giving the area (-1, -1, 108, 58).
      double x1 = Math.min(layoutBounds.getMinX(), layoutBounds.getMinX() + 3.0 - 4.0);
      double y1 = Math.min(layoutBounds.getMinY(), layoutBounds.getMinY() + 3.0 - 4.0);
      double x2 = Math.max(layoutBounds.getMaxX(), layoutBounds.getMaxX() + 3.0 + 4.0);
      double y2 = Math.max(layoutBounds.getMaxY(), layoutBounds.getMaxY() + 3.0 + 4.0);
      return bounds.intersects(new RectD(x1, y1, x2 - x1, y2 - y1));
    } else {
      return bounds.intersects(new RectD(getLayout()));
    }
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> lookupClass) {
    if (lookupClass == INodeInsetsProvider.class) {
      // A new provider is created per lookup and bound to the style stored at that moment.
      return (TLookup)new ShinyPlateNodeStyleRenderer.ShinyPlateInsetsProvider(style);
    } else if (lookupClass.isInstance(this)) {
      // Because the renderer implements several interfaces, any of them that it fits returns
      // itself, after the outline cache is cleared.
      configure();
      return (TLookup)this;
    } else {
      // Types that the renderer does not implement, other than the insets provider, get null.
      return null;
    }
  }

  /**
   * An {@link INodeInsetsProvider} implementation that is used to forward
   * the insets of a {@link ShinyPlateNodeStyle}.
   */
  private static class ShinyPlateInsetsProvider implements INodeInsetsProvider {
    private final ShinyPlateNodeStyle style;

    ShinyPlateInsetsProvider(ShinyPlateNodeStyle style) {
      this.style = style;
    }

    @Override
    public final InsetsD getInsets(INode node) {
      // The node argument is ignored; every node of this style gets the same insets.
      return style.getInsets();
    }
  }

  @Override
  public RectD getBounds(ICanvasContext context) {
    if (drawShadow()) {
      // enlarge the layout by the shadow offset (3) and the shadow size (4)
      RectD layoutBounds = getLayout().toRectD();
      double x1 = Math.min(layoutBounds.getMinX(), layoutBounds.getMinX() + 3.0 - 4.0);
      double y1 = Math.min(layoutBounds.getMinY(), layoutBounds.getMinY() + 3.0 - 4.0);
      double x2 = Math.max(layoutBounds.getMaxX(), layoutBounds.getMaxX() + 3.0 + 4.0);
      double y2 = Math.max(layoutBounds.getMaxY(), layoutBounds.getMaxY() + 3.0 + 4.0);
      return new RectD(x1, y1, x2 - x1, y2 - y1);
    } else {
      return new RectD(getLayout());
    }
  }

  /**
   * Represents the visual appearance of the plate shape.
   */
  private class ShinyPlateVisual extends ResizableGroup  {
    /**
     * These fields hold the values of the last build, and refresh compares against them to decide
     * whether the shapes must be rebuilt.
     */
    private Paint fill;
    private Pen pen;
    private double radius;
    private boolean shadowDrawn;
    private Node glossNode;

    public ShinyPlateVisual() {
    }

    final ShinyPlateNodeStyleRenderer.ShinyPlateVisual refresh(Paint fillVisual, Pen penVisual, IRectangle rectangle, double radiusVisual, boolean shadowDrawnVisual, IRenderContext context) {
      // If only the position changed, the existing shapes are kept and only the group is moved;
      // any change of paint, pen, radius, shadow flag, width or height leads to a full rebuild.
      if(Objects.equals(fillVisual, this.fill)
              && Objects.equals(this.pen, penVisual)
              && this.radius == radiusVisual
              && this.shadowDrawn == shadowDrawnVisual
              && this.getSize().getWidth() == rectangle.getWidth()
              && this.getSize().getHeight() == rectangle.getHeight()) {
        this.setLayoutX(rectangle.getX());
        this.setLayoutY(rectangle.getY());
        return this;
      } else {
        this.pen = penVisual;
        this.fill = fillVisual;
        this.radius = radiusVisual;
        this.shadowDrawn = shadowDrawnVisual;
        setSize(rectangle.toSizeD());
        // Removes the old shapes so that the rebuild does not stack new shapes on top of them.
        this.getChildren().clear();
        this.buildShapes(rectangle, fillVisual, penVisual, radiusVisual, shadowDrawnVisual, context);
        this.setLayoutX(rectangle.getX());
        this.setLayoutY(rectangle.getY());
        return this;
      }
    }


    private void buildShapes(IRectangle rectangle, Paint fillVisual, Pen penVisual, double radiusVisual, boolean shadowDrawnVisual, IRenderContext context) {
      // Shapes are built in local coordinates starting at the origin; the group is placed on the
      // canvas through its layout position.
      double x = 0;
      double y = 0;
      double w = rectangle.getWidth();
      double h = rectangle.getHeight();

      RectD bounds = new RectD(x, y, w, h);
      double r = radiusVisual;
      // The gloss covers a region of 65% of the width and 80% of the height, but never less than
      // one corner diameter and never more than the node. For w = 100, h = 50, r = 5 this gives w2
      // = 65, h2 = 40, r stays 5, and shadowSize = min(3.75, 26, 16) = 3.75.
      double w2 = Math.min(w, Math.max(w * 0.65, r * 2));
      double h2 = Math.min(h, Math.max(h * 0.8, r * 2));
      r = Math.min(r, Math.min(w2 * 0.5, h2 * 0.5));
      double shadowSize = Math.min(r * 0.75, Math.min(w2 * 0.4, h2 * 0.4));

      // Despite its name, this path outlines the glossy highlight in the top-left part of the
      // plate; it later becomes glossPath.
      GeneralPath shadow = new GeneralPath();
      // left top corner bottom
      shadow.moveTo(x + r - shadowSize, y + r);
      shadow.quadTo(x + r - shadowSize, y + r - shadowSize, x + r, y + r - shadowSize);
      shadow.lineTo(x + w2 - r, y + r - shadowSize);
      // right corner
      shadow.quadTo(x + w2 - r + shadowSize, y + r - shadowSize, x + w2 - r + shadowSize, y + r);
      shadow.quadTo(x + w2 - r + shadowSize, y + r + shadowSize, x + w2 * 0.5 + shadowSize, y + h2 * 0.5 + shadowSize);
      // bottom corner
      shadow.quadTo(x + r + shadowSize, y + h2 - r + shadowSize, x + r, y + h2 - r + shadowSize);
      // left bottom corner
      shadow.quadTo(x + r - shadowSize, y + h2 - r + shadowSize, x + r - shadowSize, y + h2 - r);
      shadow.lineTo(x + r - shadowSize, y + r);

      //create gradient for gloss paint
      double deltaWidth = w2 - shadowSize - shadowSize;
      // With w2 = 65, h2 = 40 and shadowSize = 3.75, the deltas are 57.5 and 32.5, xq / yq reduces
      // to (57.5 / 32.5)² ≈ 3.13, and the angle is about 72.3 degrees.
      double deltaHeight = h2 - shadowSize - shadowSize;
      double len2 = deltaHeight * deltaHeight + deltaWidth * deltaWidth;
      double xq = deltaWidth * deltaWidth / len2;
      double yq = deltaHeight * deltaHeight / len2;
      double exp = xq / yq;
      double degree = Math.atan(exp) * 360.0 / (2 * Math.PI);

      // The highlight fades from mostly opaque white to nearly transparent white; with NO_CYCLE
      // the last color holds beyond 0.8.
      Stop[] stops = new Stop[]{new Stop(0.0, Color.rgb(255, 255, 255, 200.0 / 255.0)), new Stop(0.8, Color.rgb(255, 255, 255, 20.0 / 255.0))};

      double rad = Math.toRadians(degree);
      double cos = Math.cos(rad);
      double sin = Math.sin(rad);
      // Stretches the direction vector so that its larger component equals 1. At 72.3 degrees, cos
      // ≈ 0.30 and sin ≈ 0.95, so the end point is about (0.32, 1.0) and the gradient reaches the
      // edge of the gloss bounds.
      double scale = 1.0 / Math.max(cos, sin);
      PointD p1 = PointD.ORIGIN;
      // The proportional flag makes these coordinates relative to the bounds of the gloss path.
      LinearGradient gradient = new LinearGradient(p1.getX(), p1.getY(), cos * scale, sin * scale, true, CycleMethod.NO_CYCLE, stops);

      // create the shadow gloss and the base node
      Rectangle rect = new Rectangle();
      rect.setWidth(bounds.getWidth());
      rect.setHeight(bounds.getHeight());
      // JavaFX arcs are diameters, so the clamped radius is doubled.
      rect.setArcHeight(r * 2);
      rect.setArcWidth(r * 2);
      // A null fill leaves the Rectangle's default fill in place.
      if (fillVisual != null) {
        rect.setFill(fillVisual);
      }
      if (penVisual != null) {
        penVisual.styleShape(rect);
      }

      Path glossPath = shadow.createPath(null);
      glossPath.setFill(gradient);
      glossPath.setStroke(null);

      // The shadow node is added before the rectangle and the gloss, so it is painted beneath
      // them.
      if (shadowDrawnVisual) {
        //cache the shadow
        if (glossFactory == null) {
          glossFactory = new ShinyPlateGlossFactory(this);
        }
        // Because the factory is shared, the clamped radius of this visual is set before every
        // create or update.
        glossFactory.setRadius(r);
        // Each visual keeps its own shadow node, so later rebuilds update that node instead of
        // creating a new one.
        if (glossNode == null) {
          glossNode = glossFactory.createVisual(context, this);
          if(AbstractTemplateStyle.internalFlag) {
            glossNode = glossFactory.updateVisual(context, glossNode, this);
          }
        } else {
          glossNode = glossFactory.updateVisual(context, glossNode, this);
        }
        // The shadow node is added again because refresh cleared all children before calling this
        // method.
        getChildren().add(glossNode);
      }
      //add shapes to group
      getChildren().addAll(rect, glossPath);
    }
  }

}
