package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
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
 * A base class for port styles that makes it simpler to provide new ones.
 * To use this base class, override one or more of its virtual methods.
 * For example, override {@link #createVisual} and {@link #updateVisual} to provide custom rendering.
 * You also may want to override {@link #getBounds}, {@link #isVisible(ICanvasContext, RectD, IPort)},
 * {@link #isHit(IInputModeContext, PointD, IPort)}, and {@link #isInBox(IInputModeContext, RectD, IPort)}
 * in order to provide a correct visualization.
 */
public abstract class AbstractPortStyle implements IPortStyle, Cloneable {

  /**
   * This delegate is a single mutable object that serves every renderer role. Each get... call
   * stores the port and style and returns the delegate itself, so an object handed out earlier
   * follows the latest port.
   */
  private static final class PortStyleDelegate implements IPortStyleRenderer, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable, IMarqueeTestable, ILookup {
    @Override
    public IVisualCreator getVisualCreator(IPort item, IPortStyle style) {
      this.port = item;
      // The cast is unchecked. A style that is not an AbstractPortStyle fails here with a
      // ClassCastException.
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public IBoundsProvider getBoundsProvider(IPort item, IPortStyle style) {
      this.port = item;
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(IPort item, IPortStyle style) {
      this.port = item;
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public IHitTestable getHitTestable(IPort item, IPortStyle style) {
      this.port = item;
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public IMarqueeTestable getMarqueeTestable(IPort item, IPortStyle style) {
      this.port = item;
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public ILookup getContext(IPort item, IPortStyle style) {
      this.port = item;
      this.style = (AbstractPortStyle)style;
      return this;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // The port and style are null until a get... method has been called.
      return style.createVisual(context, port);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      return style.updateVisual(context, oldVisual, port);
    }

    @Override
    public RectD getBounds(ICanvasContext context) {
      return style.getBounds(context, port);
    }

    @Override
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
      return style.isVisible(context, rectangle, port);
    }

    @Override
    public boolean isHit(IInputModeContext context, PointD p) {
      return style.isHit(context, p, port);
    }

    @Override
    public boolean isInBox(IInputModeContext context, RectD rectangle) {
      return style.isInBox(context, rectangle, port);
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      //noinspection unchecked
      return (TLookup)style.lookup(port, type);
    }

    /**
     * These fields are overwritten on every get... call and are never cleared.
     */
    private AbstractPortStyle style;
    private IPort port;
  }

  /**
   * There is one delegate per style instance, and a clone shares it. Every get... call rebinds it,
   * so it always uses the style passed to that call.
   */
  private final PortStyleDelegate renderer;

  /**
   * Creates a new instance of AbstractPortStyle.
   */
  protected AbstractPortStyle() {
    this.renderer = new PortStyleDelegate();
  }

  public final IPortStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Returns a visualization for this style that can be displayed in a canvas.
   * @param context The context for which the visual is created. 
   * @param item The port for which the visual is created.
   * @return The visualization which renders this port.
   * @see #updateVisual(IRenderContext, Node, IPort)
   */
  protected abstract Node createVisual(IRenderContext context, IPort item);

  /**
   * Updates a visualization that has been created in the {@link #createVisual} method to represent the
   * current state of the item.
   * <p>
   * A default implementation is provided that calls {@link #createVisual}.
   * </p>
   * @param context The context for which the contents are created.
   * @param oldVisual The visual that has been created in the call to {@link #createVisual}.
   * @param item The port for which the visual is created.
   * @return The visual layed out at the current position of the item.
   * @see #createVisual(IRenderContext, IPort)
   */
  protected Node updateVisual(IRenderContext context, Node oldVisual, IPort item) {
    // The default ignores oldVisual and builds a new visual each time.
    return createVisual(context, item);
  }

  /**
   * Gets the bounds for this element.
   * <p>
   * Subclasses have to implement this method.
   * </p>
   * @param context The context for which the contents is updated.
   * @param item The port for which the contents is updated.
   * @return The bounds of the port.
   */
  protected abstract RectD getBounds(ICanvasContext context, IPort item);

  /**
   * Determines whether the visualization is visible in the clipping rectangle.
   * <p>
   * The default implementation uses {@link #getBounds}, so it is sufficient to override {@link #getBounds}
   * unless there is special code to deal with a clipping rectangle.
   * </p>
   * @param context The context for which the contents is updated.
   * @param box The current clipping rectangle.
   * @param item The port for which the contents is updated.
   * @return <code>true</code> if the visual is visible; otherwise, <code>false</code>.
   */
  protected boolean isVisible(ICanvasContext context, RectD box, IPort item) {
    // Because the visibility test relies on getBounds, which subclasses must implement, it needs
    // no override of its own.
    return getBounds(context, item).intersects(box);
  }

  /**
   * Determines whether a <em>mouse hit</em> at the given location (in world coordinates) should be considered to hit
   * the port.
   * <p>
   * The default implementation checks whether the provided {@link #getBounds}, enlarged by the hit test radius,
   * {@link RectD#contains(PointD,double) contain} the query point. It can be overridden to return more complex results.
   * </p>
   * @param context The context in which this method is queried.
   * @param point The point to test in world coordinates.
   * @param item The port for which the query is performed.
   * @return <code>true</code> if the location should be considered to
   *         hit this element; <code>false</code> otherwise.
   */
  protected boolean isHit(IInputModeContext context, PointD point, IPort item) {
    // The bounds are enlarged by the radius on every side, and then a zero tolerance is used. For
    // example, bounds (0,0,10,10) with radius 3 become (-3,-3,16,16), so the point (12,5) is a
    // hit.
    return getBounds(context, item).getEnlarged(context.getHitTestRadius()).contains(point, 0.0);
  }

  /**
   * Determines whether elements that fall into the marquee rectangle
   * should be selected.
   * The default implementation tests the {@link #getBounds(ICanvasContext,IPort) bounds} for intersection
   * with the rectangle.
   * @param context The context in which this method is queried.
   * @param rectangle The rectangle to test the port for
   * @param item The port for which the query is performed.
   * @return <code>true</code> if the element should be selected; <code>false</code> otherwise.
   */
  protected boolean isInBox(IInputModeContext context, RectD rectangle, IPort item) {
    // The hit test radius is not applied here. Only the bounds themselves must intersect the
    // marquee.
    return getBounds(context, item).intersects(rectangle);
  }

  /**
   * Provides custom support for lookups with this style and/or the given element.
   * @param item The port for which the context is queried.
   * @param type The type to query for.
   * @return A requested instance or <code>null</code>.
   */
  protected Object lookup(IPort item, Class type) {
    // This returns the delegate for any type it implements. Any other type gives null.
    if (type.isInstance(renderer)) {
      return renderer;
    }
    return null;
  }

  /**
   * Creates a copy of this instance and returns it.
   */
  public AbstractPortStyle clone() {
    try {
      // The copy is shallow, and the renderer delegate is shared with the original.
      return (AbstractPortStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
