package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.scene.Node;

/**
 * A base class for node styles that makes it simpler to provide new ones.
 * To use this base class, override one or more of its virtual methods.
 * For example, override {@link #createVisual} and {@link #updateVisual} to provide custom rendering.
 * You also may want to override {@link #getBounds}, {@link #isVisible(ICanvasContext, RectD, INode)},
 * {@link #isHit(IInputModeContext, PointD, INode)}, and {@link #isInBox(IInputModeContext, RectD, INode)}
 * in order to provide a correct visualization.
 */
public abstract class AbstractNodeStyle implements INodeStyle, Cloneable {
  
  /**
   * There is one delegate per style instance. A clone shares it, and this works because every
   * get... call rebinds the style and node.
   */
  private final NodeStyleDelegate renderer;

  /**
   * Like the label delegate, this single mutable object answers every role, including shape
   * geometry. Each get... call stores the node and style and returns the delegate itself, so any
   * earlier returned object now refers to the latest node.
   */
  private static final class NodeStyleDelegate implements INodeStyleRenderer, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable, IMarqueeTestable, ILookup, IShapeGeometry {
    @Override
    public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
      this.node = node;
      // The cast is unchecked. Passing any INodeStyle that is not an AbstractNodeStyle throws a
      // ClassCastException.
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public IHitTestable getHitTestable(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public ILookup getContext(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
      this.node = node;
      this.style = (AbstractNodeStyle)style;
      return this;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // This is null until a get... method has been called, since the node and style are set only
      // there.
      return style.createVisual(context, node);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      return style.updateVisual(context, oldVisual, node);
    }

    @Override
    public RectD getBounds(ICanvasContext context) {
      return style.getBounds(context, node);
    }

    @Override
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
      return style.isVisible(context, rectangle, node);
    }

    @Override
    public boolean isHit(IInputModeContext context, PointD p) {
      return style.isHit(context, p, node);
    }

    @Override
    public boolean isInBox(IInputModeContext context, RectD rectangle) {
      return style.isInBox(context, rectangle, node);
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      //noinspection unchecked
      return (TLookup)style.lookup(node, type);
    }

    @Override
    public PointD getIntersection(PointD p1, PointD p2) {
      // The arguments are passed through in the same order, so p1 is the inner point and p2 the
      // outer point.
      return style.getIntersection(node, p1, p2);
    }

    @Override
    public boolean isInside(PointD p) {
      return style.isInside(node, p);
    }

    @Override
    public GeneralPath getOutline() {
      return style.getOutline(node);
    }

    /**
     * These fields are overwritten on every get... call and are never cleared.
     */
    private AbstractNodeStyle style;
    private INode node;
  }

  /**
   * Creates a new instance of AbstractNodeStyle.
   */
  protected AbstractNodeStyle() {
    this.renderer = new NodeStyleDelegate();
  }

  public final INodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a visualization for this style used when displaying the given node in a canvas.
   * <p>
   * Subclasses have to override this method and provide an implementation. In each call of this method a new
   * instance should be returned. If the visualization is cached and reused, the currently cached visual may be passed
   * as oldVisual to the {@link #updateVisual(IRenderContext, javafx.scene.Node, INode)} method.
   * </p>
   * @param context The context that describes where the visual will be used.
   * @param node The node to which this style instance is assigned.
   * @return The {@link Node} to be used for inserting into the canvas
   */
  protected abstract Node createVisual(IRenderContext context, INode node);

  /**
   * Updates the visual previously created by {@link #createVisual}.
   * <p>
   * Subclasses should override this method, if appropriate,
   * to update the visual created during a call to {@link #createVisual}.
   * This enables performance improvements by modifying an existing
   * visual rather than creating a new one from scratch every time.
   * If modifying the old visual is not possible or would not make sense,
   * the method can ignore the parameter to create a new instance instead.
   * </p>
   * <p>
   * A default implementation is provided that calls {@link #createVisual}.
   * </p>
   * @param context The context that describes where the visual will be used.
   * @param oldVisual The visual instance belonging to the same instance as previously created by {@link #createVisual}.
   * @param node The node for which the visual will be used.
   * @return Either the old visual, updated to display the new state of the node or a new visual created
   *         by calling {@link #createVisual}.
   */
  protected Node updateVisual(IRenderContext context, Node oldVisual, INode node) {
    // The default ignores oldVisual and always builds a new visual.
    return createVisual(context, node);
  }

  /**
   * Gets the bounds for this element.
   * <p>
   * Subclasses should override this method to return
   * the visual bounds of the node.
   * </p>
   * <p>
   * The default implementation uses {@link INode#getLayout} to delegate to.
   * </p>
   * @param context The context that describes where the visual will be used.
   * @param node The node for which the bounds will be queried.
   * @return A rectangular box containing the visual contents created for this node.
   */
  protected RectD getBounds(ICanvasContext context, INode node) {
    // This default ignores the context and returns exactly the node layout.
    return RectangleExtensions.toRectD(node.getLayout());
  }

  /**
   * Determines whether the visualization is visible in the clipping rectangle.
   * <p>
   * The default implementation uses {@link #getBounds}, so it is sufficient
   * to override {@link #getBounds} unless there is special code to deal with a
   * clipping rectangle.
   * </p>
   * @param context The context that describes where the visual will be used.
   * @param clip The current clipping rectangle.
   * @param node The node for which the visibility will be queried.
   * @return <code>true</code> if the visual is visible; otherwise, <code>false</code>.
   */
  protected boolean isVisible(ICanvasContext context, RectD clip, INode node) {
    // Since the visibility test depends only on getBounds, a custom getBounds changes the result
    // here too.
    return getBounds(context, node).intersects(clip);
  }

  /**
   * Determines whether a <em>mouse hit</em> at the given location (in world coordinates) should be considered to hit
   * the node. If no {@link #getOutline outline} is provided, the node's layout is used.
   * @param point The point to test in world coordinates.
   * @param node The node for which the hit test will be queried.
   * @param context The {@link IInputModeContext} in which this method is queried.
   * @return <code>true</code> if the location should be considered to hit this element;
   *         <code>false</code> otherwise.
   */
  protected boolean isHit(IInputModeContext context, PointD point, INode node) {
    // A null outline means the shape is the layout rectangle, and the rectangle test below is used
    // instead.
    final GeneralPath path = getOutline(node);
    if (path == null) {
      IRectangle bounds = node.getLayout();
      // The layout rectangle is widened by the hit test radius. For example, a node at (0,0) with
      // size 10x10 and radius 2 is hit at (11,5).
      return RectangleExtensions.rectangleContains(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(),
                                                   point.x, point.y, context.getHitTestRadius());
    }
    // A point counts as a hit if it is inside the filled area or within the radius of the outline
    // stroke, so clicks just outside the edge also hit.
    return path.areaContains(point) || path.pathContains(point, context.getHitTestRadius());
  }

  /**
   * Determines whether elements that fall into the marquee rectangle
   * should be selected using a coarse containment test.
   * It is not ensured that the actual bounds of the visual representation are completely within
   * the marquee rectangle. This allows nodes to be contained in the box if the marquee only
   * overlays a part of a node's rectangle but not the exact geometry.
   * @param rectangle The marquee rectangle.
   * @param node The node for which the hit test will be queried.
   * @param context The {@link IInputModeContext} in which this method is queried.
   * @return <code>true</code> if the element should be selected; <code>false</code> otherwise.
   * @see #getBounds
   */
  protected boolean isInBox(IInputModeContext context, RectD rectangle, INode node) {
    // This is a coarse test using the bounds rather than the outline. A marquee touching any part
    // of the bounds selects the node.
    return getBounds(context, node).intersects(rectangle);
  }

  /**
   * Provides custom support for additional lookups with this style and/or the given node.
   * @param node The node for which the context is queried.
   * @param type The type to query for.
   * @return A requested instance or <code>null</code>.
   */
  protected Object lookup(INode node, Class type) {
    // This returns the delegate for any interface it implements, including IShapeGeometry. Any
    // other type gives null.
    if (type.isInstance(renderer)) {
      return renderer;
    }
    return null;
  }

  /**
   * Gets the intersection of the outline of this element with a given line.
   * <p>
   * This method returns the intersection point between the outline and the line closest to the outer point.
   * If no {@link #getOutline outline} is provided, the node's layout is used.
   * </p>
   * @param node The node for which the intersection will be queried.
   * @param inner The point inside the outline.
   * @param outer The point outside the node.
   * @return The point of the intersection between this element's outline and the line from the <code>inner</code> point to the <code>outer</code>
   *         point, or <code>null</code> if there is none.
   */
  protected PointD getIntersection(INode node, PointD inner, PointD outer) {
    final GeneralPath outline = getOutline(node);
    if (outline == null) {
      // With no outline, the line is intersected with the layout rectangle.
      return RectangleExtensions.toRectD(node.getLayout()).findLineIntersection(inner, outer);
    }
    // Here the outer point is passed first. The result t is a fraction along the line from outer
    // toward inner, and POSITIVE_INFINITY means there is no intersection.
    double t = outline.findLineIntersection(outer, inner, 0.5);
    if (t < Double.POSITIVE_INFINITY) {
      // This maps t back to a point. With outer (0,0), inner (10,0) and t 0.4, the result is
      // (4,0).
      return PointD.add(outer, PointD.times(t, PointD.subtract(inner, outer)));
    } else {
      return null;
    }
  }

  /**
   * Determines whether the outline of this element contains the given point.
   * <p>
   * If no {@link #getOutline outline} is provided, the node's layout is used.
   * </p>
   * @param node The node for which the containment test will be queried.
   * @param p The point to test.
   * @return <code>true</code> if the point is contained inside this geometry's outline, otherwise <code>false</code>.
   */
  protected boolean isInside(INode node, PointD p) {
    final GeneralPath outline = getOutline(node);
    if (outline == null) {
      // With no outline, containment is tested against the layout rectangle, without any hit test
      // radius.
      return RectangleExtensions.contains(node.getLayout(), p);
    }
    // This tests the filled area only, without a tolerance, unlike isHit.
    return outline.areaContains(p);
  }

  /**
   * Gets the outline of this style's visualization.
   * <p>
   * If the outline of this style's visualization equals the node layout's bounds, <code>null</code> may be returned.
   * </p>
   * <p>
   * The default implementation returns <code>null</code>.
   * </p>
   * @param node The node for which the outline will be queried.
   * @return The outline of this style's visualization. If the outline of this style's visualization equals the node layout's
   * bounds, <code>null</code> may be returned.
   */
  protected GeneralPath getOutline(INode node) {
    //noinspection ReturnOfNull
    return null;
  }

  /**
   * Creates a copy of this instance and returns it.
   */
  public AbstractNodeStyle clone() {
    try {
      // The copy is shallow. The renderer delegate and any fields of subclasses are shared with
      // the original.
      return (AbstractNodeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
