package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Size;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.IContextLookup;
import com.syvoto.yfiles.system.RectangleExtensions;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.shape.Shape;

/**
 * Convenience class to create an INodeStyleRenderer for use with a INodeStyle implementation
 * that provides a shape object and insets from which all of the 
 * IBoundsProvider, IVisibilityTest, IHitTestable, IMarqueeTestable, IInsetsProvider, IShapeGeometry
 * instances can be determined.
 * @param <TNodeStyle> The style type this renderer is able to handle, must be a subtype of INodeStyle.
 */
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public abstract class AbstractShapedNodeStyleRenderer<TNodeStyle extends INodeStyle> extends AbstractNodeStyleRenderer<TNodeStyle> {

  /**
   * Kept beside the superclass copy so that lookupInContext can check style types without touching
   * the superclass field.
   */
  private final Class<TNodeStyle> styleClass;

  /**
   * Creates a new instance.
   * @param styleClass The Class that is used as the style class for this renderer.
   */
  public AbstractShapedNodeStyleRenderer(final Class<TNodeStyle> styleClass) {
    super(styleClass);
    this.styleClass = styleClass;
  }

  @Override
  public <T> T lookup(Class<T> type) {
    // The style's context lookup wins over everything else; only when it yields nothing for the
    // type is a fresh IInsetsProvider, bound to the current style, built for IInsetsProvider
    // requests.
    Object result = getContextLookup(style).lookup(item, type);
    if (result != null) {
      return (T)result;
    } else if (type == IInsetsProvider.class) {
      return (T)new InsetsProvider<>(this, style);
    } else {
      return super.lookup(type);
    }
  }


  /**
   * Returns the shape object for the specified <code>style</code>
   * that is used for the outline, hit test, marquee test and intersection
   * calculations this class provides.
   * Users of this class must override this method.
   */
  protected abstract Shape getOutlineShape(TNodeStyle style);

  /**
   * Returns the insets for the specified <code>style</code>.
   * Users of this class must override this method.
   */
  protected abstract InsetsD getInsets(TNodeStyle style);

  /**
   * Returns a lookup to enrich the given style.
   * @param style
   * @return A lookup instance that may contain additional instances
   */
  protected abstract IContextLookup getContextLookup(TNodeStyle style);

  /**
   * Returns the IShapeGeometry provided by the context lookup of the style,
   * or the default implementation if there is none.
   */
  @Override
  public IShapeGeometry getShapeGeometry(final INode node, final INodeStyle style) {
    final IShapeGeometry shapeGeometry = lookupInContext(IShapeGeometry.class, node, style);
    return shapeGeometry != null ? shapeGeometry : super.getShapeGeometry(node, style);
  }

  /**
   * Consults the context lookup only for styles of this renderer's class; a foreign style gives
   * null, so callers fall back to the superclass default.
   */
  private <T> T lookupInContext(Class<T> shapeGeometryClass, final INode node, final INodeStyle style) {
    if(styleClass.isInstance(style)) {
      return (T)getContextLookup((TNodeStyle)style).lookup(node, shapeGeometryClass);
    }
    return null;
  }

  /**
   * Returns the IMarqueeTestable provided by the context lookup of the style,
   * or the default implementation if there is none.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(final INode node, final INodeStyle style) {
    final IMarqueeTestable ret = lookupInContext(IMarqueeTestable.class, node, style);
    return ret != null ? ret : super.getMarqueeTestable(node, style);
  }

  /**
   * Returns the default IVisibilityTest implementation.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTest getVisibilityTest(final INode node, final INodeStyle style) {
    return super.getVisibilityTest(node, style);
  }

  /**
   * Returns the IBoundsProvider provided by the context lookup of the style,
   * or the default implementation if there is none.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(final INode node, final INodeStyle style) {
    final IBoundsProvider boundsProvider = lookupInContext(IBoundsProvider.class, node, style);
    return boundsProvider != null ? boundsProvider : (super.getBoundsProvider(node, style));
  }

  /**
   * Default checks for the intersection of the visibility test area and this node's bounds.
   * It is recommended to override this method if there is an easier implementation.
   * 
   * @param rect in the world coordinate system of the canvas component
   * @param context   the context that provides information about the environment
   */
  @Override
  public boolean isVisible(final RectD rect, final ICanvasContext context) {
    // Tests only the node's layout rectangle, not the bounds from getBounds, so a drawing that
    // spills beyond the layout can be culled while part of it would show.
    return rect.intersects(RectD.fromRectangle(item.getLayout()));
  }

  /**
   * Returns the IHitTestable provided by the context lookup of the style,
   * or the default implementation if there is none.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(final INode node, final INodeStyle style) {
    final IHitTestable hitTestable = lookupInContext(IHitTestable.class, node, style);
    return hitTestable != null ? hitTestable : super.getHitTestable(node, style);
  }

  @Override
  public boolean isHit(final PointD p, final ICanvasContext context) {
    // The cheap superclass test runs first; the outline path is only built when it passes.
    if (!super.isHit(p, context)) {
      return false;
    }
    // The outline shape is scaled into the node's layout. A null path means there is no usable
    // shape, so the coarser superclass result stands and the method returns true.
    final GeneralPath gp = OutlinePaths.createOutlinePath(getOutlineShape(style), item.getLayout());
    if (gp != null) {
      // A point counts if it lies inside the filled area or within the hit test radius of the
      // outline stroke, so thin or open shapes stay clickable.
      return (gp.areaContains(p, context.getHitTestRadius()) || gp.pathContains(p, context.getHitTestRadius()));
    }
    return true;
  }

  @Override
  public boolean isInBox(final RectD box, final ICanvasContext context) {
    // The box is cloned before the superclass sees it, so that call cannot alter the caller's
    // rectangle.
    if (!super.isInBox(box.clone(), context)) {
      return false;
    }
    final Shape shape = getOutlineShape(style);
    if (shape == null) {
      return true;
    }
    final IRectangle rect = getLayout();
    // If both layout corners are in the box, the whole node lies inside it and no path test is
    // needed.
    if (box.contains(RectangleExtensions.getTopLeft(rect)) && box.contains(RectangleExtensions.getBottomRight(rect))) {
      return true;
    }

    // The area path is preferred; the outline path is the fallback when no area path can be built.
    GeneralPath gp = OutlinePaths.createAreaPath(shape, item.getLayout());
    if (gp != null) {
      return gp.intersects(box, context.getHitTestRadius());
    }
    else
    {
      gp = OutlinePaths.createOutlinePath(getOutlineShape(style), item.getLayout());
      return gp == null || gp.intersects(box, context.getHitTestRadius());
    }

  }

  /**
   * Gets the intersection point between an edge path from <code>inner</code> point to <code>outer</code> point and this outlines path.
   * @param inner The inner point of the edge path.
   * @param outer The outer point of the edge path.
   * @return The intersection point, or <code>null</code> if no such point exists.
   */
  @Override
  public PointD getIntersection(final PointD inner, final PointD outer) {
    // Without a shape the superclass computes the intersection against the plain layout.
    if (getOutlineShape(style) == null) {
      return super.getIntersection(inner.clone(), outer.clone());
    }

    final GeneralPath gp = OutlinePaths.createOutlinePath(getOutlineShape(style), item.getLayout());
    if (gp != null) {
      // The returned factor runs along the segment from inner to outer. Infinity means no
      // crossing. For example, with inner (0,0), outer (10,0) and a factor of 0.5, the point is
      // (5,0).
      double fi = gp.findLineIntersection(inner, outer, 1.0);
      if (fi < Double.POSITIVE_INFINITY) {
        double x = inner.x + (outer.x - inner.x) * fi;
        double y = inner.y + (outer.y - inner.y) * fi;
        return new PointD(x, y);
      }
      else {
        return null;
      }
    }
    else {
      return super.getIntersection(inner.clone(), outer.clone());
    }
  }

  @Override
  public boolean isInside(final PointD location) {
    // Must pass the superclass test first, which the location is cloned for. A node without an
    // outline shape then counts as containing the point.
    if (!super.isInside(location.clone())) {
      return false;
    }
    final Shape shape = getOutlineShape(style);
    if (shape == null) {
      return true;
    }
    final IRectangle bounds = item.getLayout();
    final GeneralPath gp = OutlinePaths.createAreaPath(shape, item.getLayout());
    if (gp != null) {
      // Containment uses a fixed tolerance of 1 instead of the context's hit test radius, since no
      // context is passed here.
      return gp.areaContains(location, 1);
    }
    else
    {
      return super.isInside(location.clone());
    }
  }

  /**
   * This method returns a shape that represents this style's outline for the node 
   * in the latest configuration.
   * This implementation uses the outline of this instance's style shape if there is one.
   * @return A {@link GeneralPath} of the style shape placed in the node's layout.
   */
  @Override
  public GeneralPath getOutline() {
    final GeneralPath ret = OutlinePaths.createOutlinePath(getOutlineShape(style), item.getLayout());
    return ret != null ? ret : super.getOutline();
  }

  /**
   * Returns the preferred size for this visual.
   */
  protected SizeD getPreferredSize() {
    return getPreferredSize(null);
  }

  /**
   * Returns the preferred size for this visual.
   * @param context The context to render into.
   */
  protected SizeD getPreferredSize(final IRenderContext context) {
    // Builds a fresh visual only to measure it against unbounded space. A visual that cannot be
    // measured gets a fixed 30 by 30 fallback.
    Node visual = createVisual(context);
    if (visual instanceof Control) {
      return CanvasControl.measureVisual(context, (Control)visual, SizeD.convertFrom(new Size(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)));
    }
    return new SizeD(30, 30);
  }

  /**
   * Returns the preferred size for the given node and style.
   * @param item The item for which the preferred size is to returned.
   * @param style The style configuring this renderer
   * @return The preferred size of this node style.
   */
  public SizeD getPreferredSize(final INode item, final INodeStyle style) {
    // Item and style must be set before configure, because configure reads them to update the
    // renderer state.
    this.setItem(item);
    this.setStyle((TNodeStyle)style);
    this.configure();
    return getPreferredSize();
  }

  /**
   * Returns the preferred size for the given node and style in the given context.
   * @param item The item for which the preferred size is to returned.
   * @param style The style configuring this node style
   * @param context The context to render into.
   * @return The proposed size.
   */
  public SizeD getPreferredSize(final INode item, final INodeStyle style, final IRenderContext context) {
    this.setItem(item);
    this.setStyle((TNodeStyle)style);
    this.configure();
    return getPreferredSize(context);
  }

  /**
   * Simple implementation of IInsetsProvider for internal use.
   */
  private static final class InsetsProvider<TNodeStyle extends INodeStyle> implements IInsetsProvider<INode> {
    private final AbstractShapedNodeStyleRenderer<TNodeStyle> renderer;
    private final TNodeStyle style;

    /**
     * Holds the renderer and the style captured at lookup time, so the insets follow that style
     * even after the renderer is reconfigured.
     */
    public InsetsProvider(final AbstractShapedNodeStyleRenderer<TNodeStyle> renderer, final TNodeStyle style) {
      super();
      this.renderer = renderer;
      this.style = style;
    }

    @Override
    public final InsetsD getInsets(final INode node) {
      return renderer.getInsets(style);
    }
  }
}
