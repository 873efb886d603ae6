/*
 * Draws a node as a GeneralPath that is defined in a unit square and stretched over the node's
 * layout, and answers hit, marquee, visibility, bounds, intersection and outline queries for the
 * same shape. Each get* method checks that the style is a GeneralPathNodeStyle and stores the
 * style and node in fields. Except for the visibility and context queries, it also calls
 * configure, then returns this instance. configure caches the style's path and two matrices that
 * map between unit space and layout space, and every geometric query relies on them, so a returned
 * instance reflects only the most recent get* call. Each visual carries a RenderDataCache
 * snapshot, which lets updateVisual skip work when geometry, pen and paint are unchanged.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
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

import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Path;

/**
 * Node style renderer implementation that uses a {@link com.syvoto.yfiles.geometry.GeneralPath} to be
 * displayed within the layout of the node.
 */
public class GeneralPathNodeStyleRenderer
  implements
  INodeStyleRenderer,
  IShapeGeometry,
  IBoundsProvider,
  IVisibilityTestable,
  IMarqueeTestable,
  IHitTestable,
  ILookup,
  IVisualCreator
{
  /**
   * Snapshot of the path, transform, pen and paint used to build a visual, attached to the JavaFX
   * Path so a later update can compare against it.
   */
  private static final class RenderDataCache
  {
    public GeneralPath path;
    public Matrix2D transform;
    public Pen pen;
    public Paint paint;

    public RenderDataCache(GeneralPath p, Matrix2D t, Pen pen, Paint paint) {
      this.path = p;
      this.transform = t;
      this.pen = pen;
      this.paint = paint;
    }
  }

  // region Style to Delegate Mapping

  /**
   * The style for which this renderer is created.
   */
  private GeneralPathNodeStyle style;

  /**
   * Returns the style for which this {@link INodeStyleRenderer} renders the
   * {@link IVisualCreator#createVisual(IRenderContext) visuals}.
   */
  protected final GeneralPathNodeStyle getStyle()
  {
    return style;
  }

  /**
   * Sets the style for which this {@link INodeStyleRenderer} renders the
   * {@link IVisualCreator#createVisual(IRenderContext) visuals}.
   */
  protected final void setStyle(GeneralPathNodeStyle style)
  {
    this.style = style;
  }

  /**
   * The node for which this renderer is created.
   */
  private INode node;

  /**
   * Returns the node which currently gets rendered by this renderer.
   */
  protected final INode getNode() {
    return node;
  }

  /**
   * Sets the node which is the context for the style.
   */
  protected final void setNode(INode node) {
    this.node = node;
  }

  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns an empty visual.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // Any other style type, including null, yields the no-op creator. A match rebinds this shared
    // renderer to the given node and style.
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      // Must follow setStyle and setNode because it reads both fields to rebuild the cached path
      // and matrices that createVisual and the queries use.
      configure();
      return this;
    }

    // this class does not render the current style
    return VoidVisualCreator.INSTANCE;
  }


  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns {@link com.syvoto.yfiles.view.IBoundsProvider#EMPTY}.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      configure();
      return this;
    }

    // this class does not render the current style
    return IBoundsProvider.EMPTY;
  }

  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns {@link IHitTestable#NEVER}.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      // Hit testing maps points through layoutToUnit, so the matrices must be refreshed for this
      // node first.
      configure();
      return this;
    }

    // this class does not render the current style
    return IHitTestable.NEVER;
  }

  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns {@link IMarqueeTestable#NEVER}.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      configure();
      return this;
    }

    // this class does not render the current style
    return IMarqueeTestable.NEVER;
  }

  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns {@link IVisibilityTestable#NEVER}.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    // No configure call here: isVisible reads only the node layout, not the cached path or
    // matrices.
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      return this;
    }

    // this class does not render the current style
    return IVisibilityTestable.NEVER;
  }

  /**
   * Returns <b>this</b> as lookup if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise {@link com.syvoto.yfiles.graph.ILookup#EMPTY} is returned.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public ILookup getContext(INode node, INodeStyle style) {
    // Also skips configure; lookup calls it when a matching interface is requested, relying on the
    // style and node stored here.
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      return this;
    }

    // this class does not render the current style
    return ILookup.EMPTY;
  }

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Any interface this class implements, such as IShapeGeometry or IHitTestable, resolves to
    // this instance; other types yield null.
    if (type.isInstance(this)) {
      configure();
      return (TLookup) this;
    }
    return null;
  }
  /**
   * The internal implementation computes an intersection with the bounds of the container
   * ({@link #getNode() node}) and the given rectangle.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public boolean isVisible(ICanvasContext canvasContext, RectD rectangle) {
    // Visibility is decided from the node layout rather than from the path bounds.
    IRectangle layout = this.getLayout();
    return rectangle.intersects(new RectD(layout));
  }

  // endregion

  // region IShapeGeometry
  /**
   * Returns <b>this</b> if the style parameter is an instance of {@link GeneralPathNodeStyle}.
   * Otherwise it returns {@link VoidShapeGeometry#INSTANCE}.
   */
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    GeneralPathNodeStyle s = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle) style : null;
    if (s != null) {
      // this class renders the current style
      setStyle(s);
      setNode(node);
      configure();
      return this;
    }

    // this class does not render the current style
    return VoidShapeGeometry.INSTANCE;
  }
  // endregion

  /**
   * Returns the layout of the node.
   */
  public final IRectangle getLayout() {
    // Requires a node bound by one of the get* methods.
    return node.getLayout();
  }

  // region Implementation
  /**
   * The general path of the style
   */
  private GeneralPath path;

  /**
   * The transform from "unit" space to the node's coordinates.
   */
  private final Matrix2D unitToLayout = new Matrix2D();

  /**
   * The transform from the node's coordinates to "unit" space.
   */
  private final Matrix2D layoutToUnit = new Matrix2D();

  /**
   * Configures some fields that are used by the auxiliary methods.
   */
  protected void configure() {
    // Keeps the style's path reference itself; no copy is made here.
    this.path = style.getPath();

    INode node = this.node;
    IRectangle r = node.getLayout();
    // Maps unit point (u,v) to (x + u*w, y + v*h); for layout (10,20,100,50) the unit point
    // (0.5,0.5) becomes (60,45).
    this.unitToLayout.set(r.getWidth(), 0, 0, r.getHeight(), r.getX(), r.getY());
    this.layoutToUnit.reset();
    // Prepending scale and then translate makes points first shift by the negated origin and then
    // scale, the inverse of unitToLayout: (60,45) becomes (50,25) and then (0.5,0.5).
    this.layoutToUnit.scale(1d / r.getWidth(), 1d / r.getHeight(), MatrixOrder.PREPEND);
    this.layoutToUnit.translate(new PointD(-r.getX(), -r.getY()), MatrixOrder.PREPEND);
  }

  /**
   * Creates the actual visual for rendering the styledPath.
   * This is a {@link Path} object.
   */

  public Node createVisual(IRenderContext context) {
    // The negated comparisons also reject NaN sizes; with no path, nothing to stroke or fill, or a
    // degenerate layout, no visual is produced.
    if (path == null || (style.getPen() == null && style.getPaint() == null) || !(getLayout().getWidth() > 0) || !(getLayout().getHeight() > 0)) {
      return null;
    }
    double x = getLayout().getX();
    double y = getLayout().getY();
    double w = getLayout().getWidth();
    double h = getLayout().getHeight();
    // Same mapping as unitToLayout, but built from the live layout at render time.
    Matrix2D transform = new Matrix2D(w, 0, 0, h, x, y);

    Path polygon = path.createPath(transform);
    if (style.getPaint() != null) {
      polygon.setFill(style.getPaint());
    }
    if (style.getPen() != null) {
      style.getPen().styleShape(polygon);
    }
    // Clones are stored so that later changes to the style's path object show up as inequality in
    // updateVisual.
    UIElementHelpers.setRenderDataCache(polygon,
             new RenderDataCache(path.clone(), transform.clone(), style.getPen(), style.getPaint()));
    return polygon;
  }

  /**
   * Updates only the properties of the visual that have changed.
   */

  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // A visual not created as a Path cannot be reused, so a fresh one is built.
    if (!(oldVisual instanceof Path)) {
      return createVisual(context);
    }
    Path visual = (Path) oldVisual;
    double x = getLayout().getX();
    double y = getLayout().getY();
    double w = getLayout().getWidth();
    double h = getLayout().getHeight();


    if (visual == null || path == null || !(w > 0) || !(h > 0)) {
      return createVisual(context);
    }

    RenderDataCache renderDataCache = (RenderDataCache) UIElementHelpers.getRenderDataCache(visual);

    if (renderDataCache != null) {
      Matrix2D transform = new Matrix2D(w, 0, 0, h, x, y);
      // A new layout position or size, or a path not equal to the cached one, requires
      // regenerating the geometry and restyling; the cache is then overwritten with the current
      // values.
      if (!renderDataCache.transform.equals(transform) || !renderDataCache.path.equals(path)) {
        path.updatePath(visual, transform);
        if (style.getPaint() != null) {
          visual.setFill(style.getPaint());
        }
        if (style.getPen() != null) {
          style.getPen().styleShape(visual);
        }
        renderDataCache.transform = transform;
        renderDataCache.path = path.clone();
        renderDataCache.paint = style.getPaint();
        renderDataCache.pen = style.getPen();
        return visual;
      }
    }
    else {
      // A Path without a cache entry is rebuilt from scratch.
      return createVisual(context);
    }


    // Geometry unchanged: pen and paint are compared by reference, and only a different instance
    // is reapplied.
    if (style.getPen() != renderDataCache.pen) {
      if (style.getPen() != null) {
        style.getPen().styleShape(visual);
      } else {
        visual.setStroke(null);
      }
    }
    if (style.getPaint() != renderDataCache.paint) {
      visual.setFill(style.getPaint());
    }
    return visual;
  }

  /**
   * Internal implementation adjusts the given point from world coordinates
   * to the unit rectangle coordinate system of the path, and then tests the area and the outline of the path.
   */
  public boolean isHit(IInputModeContext context, PointD p) {
    // Maps the query point into unit space so the path can be tested without transforming it.
    PointD localp = layoutToUnit.transform(p);

    // The world hit radius is converted to unit space using the larger layout side; with radius 3
    // and a 100x50 layout the tolerance is 3 * 0.01 = 0.03 units.
    double tolerancedUnits = 1.0d / Math.max(getLayout().getWidth(), getLayout().getHeight());
    // A point counts as hit if it lies within the filled area or near the outline.
    return path.areaContains(localp, context.getHitTestRadius() * tolerancedUnits)
        || path.pathContains(localp, context.getHitTestRadius() * tolerancedUnits);
  }

  /**
   * Internal implementation adjusts the given rectangle from world coordinates
   * to the unit rectangle coordinate system of the path, and then tests the path for an
   * intersection with it.
   */

  public boolean isInBox(IInputModeContext context, RectD rectangle) {
    // Only the two corners are transformed; for a positive layout size the scale factors are
    // positive, so top-left stays top-left and the width and height stay non-negative.
    PointD a = layoutToUnit.transform(rectangle.getTopLeft());
    PointD b = layoutToUnit.transform(rectangle.getBottomRight());

    return path.intersects(new RectD(a.x, a.y, b.x - a.x, b.y - a.y),
        context.getHitTestRadius() / Math.max(getLayout().getWidth(), getLayout().getHeight()));
  }

  public RectD getBounds(ICanvasContext context) {
    // The path's own bounds in unit space are scaled into the layout, so a path filling the unit
    // square yields exactly the node layout.
    RectD localBounds = path.getBounds();
    PointD a = unitToLayout.transform(localBounds.getTopLeft());
    PointD b = unitToLayout.transform(localBounds.getBottomRight());
    return new RectD(a.x, a.y, b.x - a.x, b.y - a.y);
  }

  public PointD getIntersection(PointD pointOutside, PointD pointInside) {
    PointD outside = layoutToUnit.transform(pointOutside);
    PointD inside = layoutToUnit.transform(pointInside);
    // One layout unit along the longer side, expressed in unit space, used as search resolution.
    double res = 1.0d / Math.max(getLayout().getWidth(), getLayout().getHeight());
    // t is the parameter along the segment from outside to inside, and the crossing is outside + t
    // * (inside - outside), computed in unit space and mapped back. POSITIVE_INFINITY signals no
    // crossing and gives null.
    double t = path.findLineIntersection(outside, inside, res);
    if (t < Double.POSITIVE_INFINITY) {
      PointD intersection = PointD.add(outside, PointD.times(PointD.subtract(inside, outside), t));
      return unitToLayout.transform(intersection);
    } else {
      return null;
    }
  }

  public boolean isInside(PointD pos) {
    PointD localp = layoutToUnit.transform(pos);
    double res = 1.0d/Math.max(getLayout().getWidth(),getLayout().getHeight());
    // Only the filled area counts here, unlike isHit, which also accepts points near the outline.
    return path.areaContains(localp, res);
  }

  public GeneralPath getOutline() {
    // Builds a new path in layout coordinates via unitToLayout, so configure must have run for the
    // current node.
    return path.createGeneralPath(this.unitToLayout);
  }
  // endregion
}
