package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.NodeSizeConstraintProvider;

import javafx.scene.Node;

/**
 * This implementation of {@link INodeStyleRenderer} is used internally
 * by {@link TemplateNodeStyle}.
 */
public class TemplateNodeStyleRenderer implements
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
   * Gets the current node style.
   */
  protected final TemplateNodeStyle getStyle()
  {
    return style;
  }

  /**
   * Sets the current node style.
   */
  protected final void setStyle(TemplateNodeStyle style)
  {
    this.style = style;
  }

  /**
   * The current node style.
   */
  private TemplateNodeStyle style;

  /**
   * Gets the node instance this renderer is currently working on.
   */
  protected final INode getNode()
  {
    return node;
  }

  /**
   * Sets the node instance this renderer is currently working on.
   */
  protected final void setNode(INode node)
  {
    this.node = node;
  }

  /**
   * The current node for which this renderer currently works.
   */
  private INode node;

  /**
   * Invoked for the next painting method.
   * Subclasses may override this method to prepare values for the painting operation in subclass specific fields.
   * Typical overrides only have to assign local fields to the parameter values.
   */
  protected void configure()
  {
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style)
  {
    // The renderer is shared and stateful: this call stores the style and node in fields, so the
    // returned creator is only valid until the next get call on this renderer.
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Called for the actual type of {@link INodeStyle} that is used for visualizing the given
   * <code>Node</code>.
   * @param node The node to be asked for the visibility.
   * @param style The style that is used for visualizing the given node.
   * @return The visibility testable that determines which nodes are visible in the view.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style)
  {
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Called for the actual type of {@link INodeStyle} that is used for visualizing the given
   * <code>Node</code>.
   * @param node The given node to get the lookup from.
   * @param style The style that is used for visualizing the given node.
   * @return An {@link ILookup} instance to specialize the item for different interface types.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(INode node, INodeStyle style)
  {
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, RectD rectangle)
  {
    IRectangle layout = getLayout();
    return rectangle.intersects(new RectD(layout));
  }

  /**
   * Returns the layout of the current node as its bounds.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(ICanvasContext context)
  {
    IRectangle layout = getLayout();
    return new RectD(layout);
  }

  /**
   * Clips the line from <code>t</code> to <code>p</code> against the layout rectangle of the current node.
   * Returns <code>t</code> if it lies outside the layout and <code>null</code> if both points lie inside.
   */
  private PointD clipLineToLayout(PointD t, PointD p)
  {
    RectD r = RectangleExtensions.toRectD(this.getLayout());
    if(!r.contains(t, 0.0)) {
      return t;
    }
    if(r.contains(p, 0.0)) {
      return null;
    } else {
      return r.findLineIntersection(t, p);
    }
  }

  /**
   * Return the layout of the current node.
   */
  public final IRectangle getLayout()
  {
    return node.getLayout();
  }

  public Node createVisual(IRenderContext context)
  {
    // The control may be null; then nothing is positioned and null is returned to the canvas.
    Node control = style.createControl(context, node);
    if(control != null) {
      IRectangle layout = node.getLayout();
      control.setLayoutX(layout.getX());
      control.setLayoutY(layout.getY());
      // have to ensure that templates don't play around with our geometry!
      control.setManaged(false);
      control.resize(layout.getWidth(), layout.getHeight());
      if(control instanceof NodeTemplate) {
        ((NodeTemplate)control).initializeFromInternal(context, node, style);
        // When the template itself was initialized and the style does not set properties, the
        // property map is left untouched.
        if(!AbstractTemplateStyle.setsProperties) {
          return control;
        }
      }
      // set the properties
      control.getProperties().put(style.getCanvasPropertyKey(), context.getCanvasControl());
      control.getProperties().put(style.getItemPropertyKey(), node);
      control.getProperties().put(style.getContentPropertyKey(), node.getTag());
    }
    return control;
  }

  public Node updateVisual(IRenderContext context, Node oldControl)
  {
    // in this case we will reuse the old visual
    if(oldControl != null) {
      IRectangle layout = node.getLayout();
      oldControl.setLayoutX(layout.getX());
      oldControl.setLayoutY(layout.getY());
      oldControl.resize(layout.getWidth(), layout.getHeight());
      if(oldControl instanceof NodeTemplate) {
        ((NodeTemplate)oldControl).updateForInternal(context, node, style);
        if(!AbstractTemplateStyle.setsProperties) {
          return oldControl;
        }
      }
      // set the properties
      oldControl.getProperties().put(style.getItemPropertyKey(), node);
      oldControl.getProperties().put(style.getContentPropertyKey(), node.getTag());
      return oldControl;
    } else {
      // create a new visual
      return createVisual(context);
    }
  }

  /**
   * Gets the normalized outline for the given style.
   * This method can be overridden to support custom property names and / or types.
   * @param style The given style.
   * @return The normalized outline.
   */
  protected GeneralPath getNormalizedOutline(TemplateNodeStyle style)
  {
    return style.getNormalizedOutline();
  }

  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style)
  {
    // A context lookup entry for the interface takes precedence over this renderer, and then style
    // and node are not stored at all.
    IShapeGeometry contextShapeGeometry = lookupFromContext(IShapeGeometry.class, node, style);
    if(contextShapeGeometry != null) {
      return contextShapeGeometry;
    }
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      configure();
      return this;
    }
    // A style that is not a TemplateNodeStyle gets a geometry with no shape rather than null.
    return VoidShapeGeometry.INSTANCE;
  }

  /**
   * Looks up the interface with the given type in the node style's context lookup.
   * This is a helper method to support custom contexts in IVisualCreators.
   */
  @SuppressWarnings("unchecked")
  private <T> T lookupFromContext(Class<T> type, INode node, INodeStyle style)
  {
    if (style instanceof TemplateNodeStyle) {
      IContextLookup contextLookup = getContextLookup((TemplateNodeStyle) style);
      // The result is type-checked so a lookup answering with an unrelated object yields null
      // instead of a ClassCastException at the caller.
      Object possibleContext = contextLookup.lookup(node, type);
      return type.isInstance(possibleContext) ? (T) possibleContext : null;
    }
    return null;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style)
  {
    IMarqueeTestable contextTestable = lookupFromContext(IMarqueeTestable.class, node, style);
    if (contextTestable != null) {
      return contextTestable;
    }
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style)
  {
    IBoundsProvider contextBoundsProvider = lookupFromContext(IBoundsProvider.class, node, style);
    if (contextBoundsProvider != null) {
      return contextBoundsProvider;
    }
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style)
  {
    IHitTestable contextHitTestable = lookupFromContext(IHitTestable.class, node, style);
    if(contextHitTestable != null) {
      return contextHitTestable;
    }
    TemplateNodeStyle tns = style instanceof TemplateNodeStyle ? (TemplateNodeStyle)style : null;
    if (tns != null) {
      setStyle(tns);
      setNode(node);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Determines whether the given point hits this instance.
   * @param context The context information for performing the hit test, e.g. allowed distances from the tested object.
   * @param p The point to check.
   * @return True if the given point hits, false otherwise.
   */
  public boolean isHit(IInputModeContext context, PointD p)
  {
    // hit test the rectangle
    if(!RectangleExtensions.rectangleContains(getLayout().getX(),
                                              getLayout().getY(),
                                              getLayout().getWidth(),
                                              getLayout().getHeight(),
                                              p.x, p.y, context.getHitTestRadius())) {
      return false;
    }
    GeneralPath path = UIElementHelpers.scaleOutline(getNormalizedOutline(style), this.node.getLayout());
    if(path != null) {
      // A hit inside the area or within the radius of the outline border both count, so thin
      // outlines stay clickable.
      return path.areaContains(p, context.getHitTestRadius()) || path.pathContains(p, context.getHitTestRadius());
    }
    // A null scaled outline falls back to the plain layout rectangle, which already passed the
    // test above.
    return true;
  }

  /**
   * Determines whether the given box intersects the node's visual representation.
   * @param context The context information for performing the hit test, e.g. allowed distances from the tested object.
   * @param r The rectangle to check.
   * @return True if the given rectangle intersects the node's visual representation.
   */
  public boolean isInBox(IInputModeContext context, RectD r)
  {
    // check for intersection
    if(!r.intersects(RectangleExtensions.toRectD(getLayout()))) {
      return false;
    }
    GeneralPath path = getNormalizedOutline(style);
    if(path == null) {
      // if there is no outline, the rectangle intersects and is proper
      return true;
    }
    IRectangle layout = getLayout();
    // If both layout corners lie inside the box, the whole node is inside and the scaled outline
    // need not be built.
    if (r.contains(RectangleExtensions.getTopLeft(layout), 0.0) && r.contains(RectangleExtensions.getBottomRight(layout), 0.0)) {
      // the node's layout lies entirely in r
      return true;
    }
    path = UIElementHelpers.tryScaleOutline(path, node.getLayout());
    if(path != null) {
      return path.intersects(r, context.getHitTestRadius());
    } else {
      // When the scale attempt fails, the layout rectangle is used, which already intersects the
      // marquee as tested above.
      return true;
    }
  }

  /**
   * Returns the intersection of the given line with the node's visual representation.
   * This method is used to trim the ends of edges when the edge should start/end on the border of a node.
   * @param p0 The start point of the line.
   * @param p1 The end point of the line.
   * @return The point of intersection if there is any or null if the two geometry objects do not intersect.
   */
  public PointD getIntersection(PointD p0, PointD p1)
  {
    // Without an outline, edges are clipped against the layout rectangle: an outside start point
    // is returned unchanged, and null if both points lie inside.
    if(getNormalizedOutline(style) == null) {
      return clipLineToLayout(p0, p1);
    }
    GeneralPath outline = UIElementHelpers.scaleOutline(getNormalizedOutline(style), node.getLayout());
    if (outline != null) {
      // The result is a line parameter; infinity means no crossing. For p0 (0,0), p1 (10,0) and t
      // 0.4 the point is (4,0).
      double t = outline.findLineIntersection(p0, p1, 1.0);
      if (t < Double.POSITIVE_INFINITY) {
        double x = p0.x + (p1.x - p0.x) * t;
        double y = p0.y + (p1.y - p0.y) * t;
        return new PointD(x, y);
      }
      else {
        return null;
      }
    }
    return clipLineToLayout(p0, p1);
  }

  /**
   * Determines whether <code>p</code> is inside this node's visual representation.
   */
  public boolean isInside(PointD p)
  {
    if (!RectangleExtensions.toRectD(getLayout()).contains(p, 0.0)) {
      return false;
    }
    GeneralPath path = getNormalizedOutline(style);
    if (path != null) {
      node.getLayout();
      path = UIElementHelpers.tryScaleOutline(path, node.getLayout());
      if (path != null) {
        // A fixed tolerance of 1 is used because no input context with a hit radius is available
        // here.
        return path.areaContains(p, 1.0d);
      }
    }
    // no outline or no visible outline -> the rectangle is used
    return true;
  }

  /**
   * Gets the outline of this node's visual representation.
   */
  public GeneralPath getOutline()
  {
    GeneralPath template = getNormalizedOutline(style);
    GeneralPath normalized = UIElementHelpers.scaleOutline(template, this.node.getLayout());
    if (normalized != null) {
      return normalized;
    }
    // With no scalable outline the layout rectangle is returned as a four-point path, so callers
    // never get null.
    GeneralPath path = new GeneralPath(4);
    path.appendRectangle(node.getLayout(), false);
    return path;
  }

  /**
   * Calculates the preferred size for the node and style by calculating the bounds of the visual.
   * @param node the node to configure
   * @param style the style to configure
   * @return the calculated preferred size
   */
  public SizeD getPreferredSize(INode node, INodeStyle style) {
    setNode(node);
    // The cast throws if style is not a TemplateNodeStyle; unlike the get methods, there is no
    // fallback here.
    setStyle((TemplateNodeStyle)style);
    configure();
    return getPreferredSize(null);
  }

  /**
   * Calculates the preferred size for the node and style by calculating the bounds of the visual.
   * @param canvas the current render context
   * @param node the node to configure
   * @param style the style to configure
   * @return the calculated preferred size
   */
  public SizeD getPreferredSize(IRenderContext canvas, INode node, INodeStyle style) {
    setNode(node);
    setStyle((TemplateNodeStyle)style);
    configure();
    return getPreferredSize(canvas);
  }

  /**
   * Returns the insets depending on the given {@link TemplateNodeStyle}.
   * @param style The given style.
   * @return The insets depending on the given {@link TemplateNodeStyle}.
   */
  protected InsetsD getInsets(TemplateNodeStyle style)
  {
    return style.getInsets();
  }

  /**
   * Returns the context lookup depending on the given {@link TemplateNodeStyle}.
   * @param style The given style.
   * @return The context lookup depending on the given {@link TemplateNodeStyle}.
   */
  protected IContextLookup getContextLookup(TemplateNodeStyle style) {
    return style.getContextLookup();
  }

  /**
   * Gets an {@link ILookup} instance to specialize the item.
   * @param type The type of the requested service.
   * @param <TLookup> The type of the requested service.
   * @return An instance provided by this instances, or <code>null</code>.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Context lookup entries override everything this renderer provides itself.
    Object o = getContextLookup(style).lookup(node, type);
    if(o != null) {
      return (TLookup)o;
    }

    // A new insets provider is built per request; it reads the insets from the style captured now,
    // not from later renderer state.
    if(type == INodeInsetsProvider.class) {
      return (TLookup)new TemplateNodeInsetsProvider(this, style);
    }

    if(type.isInstance(this)) {
      configure();
      return (TLookup)this;
    }
    if(type == INodeSizeConstraintProvider.class){
      // A size constraint is offered only when a minimum size is set; the empty size means none,
      // and the maximum is unbounded.
      SizeD min =  getMinimumSize(style);
      if(SizeD.notEquals(min, SizeD.EMPTY)) {
        return (TLookup) new NodeSizeConstraintProvider(min, SizeD.INFINITE, (IRectangle) null);
      }
    }
    return null;
  }

  /**
   * Returns the minimum size depending on the given {@link TemplateNodeStyle}.
   * @param style The given style.
   * @return The minimum size depending on the given {@link TemplateNodeStyle}.
   */
  protected SizeD getMinimumSize(TemplateNodeStyle style) {
    return style.getMinimumSize();
  }

  protected SizeD getPreferredSize(IRenderContext context) {
    // This builds a full visual only to measure it; it is not added to any canvas.
    Node control = createVisual(context);
    if(control instanceof NodeTemplate) {
      NodeTemplate template = (NodeTemplate)control;
      // ensure the size is NaN for measure
      template.resize(Double.NaN, Double.NaN);
      return CanvasControl.measureVisual(context, template, new SizeD(Double.MAX_VALUE, Double.MAX_VALUE));
    } else {
      // Controls that are not node templates fall back to a fixed 30 by 30 size.
      return new SizeD(30, 30);
    }
  }

  private static final class TemplateNodeInsetsProvider implements INodeInsetsProvider
  {
    private final TemplateNodeStyleRenderer renderer;
    private final TemplateNodeStyle style;

    public TemplateNodeInsetsProvider(TemplateNodeStyleRenderer renderer, TemplateNodeStyle style) {
      this.renderer = renderer;
      this.style = style;
    }

    public final InsetsD getInsets(INode node) {
      // The node argument is ignored; the insets depend on the style alone.
      return renderer.getInsets(style);
    }
  }

}
