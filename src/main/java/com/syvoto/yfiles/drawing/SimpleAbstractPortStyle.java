/*
 * Lets subclasses define a port style by supplying only a visual factory and a bounds calculation,
 * plus an optional visual update. Each style owns one PortStyleDelegate, which acts as the
 * installer and as every renderer interface (visual creator, bounds provider, visibility, hit and
 * marquee test, lookup). Every getter on the delegate stores the requested port and style in the
 * delegate's fields and returns the delegate itself. The returned object therefore answers for
 * whichever port was requested last, so it must be used before the next getter call. The delegate
 * forwards each query back to the protected methods of the style, passing the stored port.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItemInstaller;
import com.syvoto.yfiles.model.InstallerContextExtensions;

import javafx.scene.Node;

/**
 * Abstract base implementation to be used as port style, that handles most {@link com.syvoto.yfiles.drawing.IPortStyleRenderer} queries and offers fewer methods to be overridden.
 *
 * <p>Subclasses have to implement {@link #createVisual(IPort, IRenderContext)} and {@link #getBounds(IPort, ICanvasContext)}
 * and may override {@link #updateVisual(IPort, IRenderContext, Node)}.</p>
 */
public  abstract class SimpleAbstractPortStyle<TVisual extends Node>  implements IPortStyle, Cloneable 
{
  /**
   * Used only to construct the delegate; the delegate keeps its own copy for the runtime type
   * check in its updateVisual.
   */
  private final Class<TVisual> visualType;
  
  /**
   * One delegate per style instance, declared as an installer but also cast to IPortStyleRenderer
   * in getRenderer, which works because the delegate implements both. A clone copies this
   * reference, so clones share the same delegate and its stored port and style.
   */
  private final IModelItemInstaller<IPort> renderer;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.drawing.SimpleAbstractPortStyle} class for visuals of the given type.
   */
  protected SimpleAbstractPortStyle(Class<TVisual> visualType) {
    this.visualType = visualType;
    // The new delegate has no port or style until one of its getters runs, so none of its drawing
    // or test methods may be called before that.
    this.renderer = new PortStyleDelegate(this.visualType);
  }

  /**
   * Gets the style rendering implementation.
   */
  @Override
public final IPortStyleRenderer getRenderer() {
    return (IPortStyleRenderer)renderer;
  }

  /**
   * Creates the visual representation of the given {@code port} using the given {@code context}.
   */
  protected abstract TVisual createVisual(IPort port, IRenderContext context);

  /**
   * Updates the visual representation of this style applied to the given {@code port}
   * using the given {@code context}.
   * <p>
   * The default implementation creates a new visual using {@link SimpleAbstractPortStyle#createVisual(IPort,IRenderContext)}.
   *
   * @param context <code>IRenderContext</code> that may be used to update the visual.
   * @param oldVisual The visual <code>Node</code> that was previously created for this style.
   * @return A visual representation of this style on the given port.
   */
  protected TVisual updateVisual(IPort port, IRenderContext context, TVisual oldVisual) {
    // Ignoring oldVisual means every update builds a fresh node; an override may mutate oldVisual
    // instead, which the delegate hands over only after checking that it has type TVisual.
    return createVisual(port, context);
  }

  /**
   * Calculates the bounding box of the styled item.
   */
  protected abstract RectD getBounds(IPort port, ICanvasContext context);

  /**
   * Implements a visibility test for the given {@code port} using the given {@code context}.
   *
   * @param rect The rectangular clipping area in world coordinates.
   * @param context The <code>ICanvasContext</code> to use for determining coordinate related criteria.
   * @return <code>true</code> if the bounds of the port intersect the given {@code rect}, otherwise <code>false</code>.
   */
  protected boolean isVisible(IPort port, RectD rect, ICanvasContext context) {
    // Bounds are recomputed from the subclass on every call, so the test follows port movement
    // without any cached geometry.
    return getBounds(port, context).intersects(rect);
  }

  /**
   * Returns <code>true</code> if the given location lies within the bounds of the {@code port},
   * enlarged by the hit test radius of the {@code context}.
   */
  protected boolean isHit(IPort port, PointD location, ICanvasContext context) {
    // Uses the same subclass bounds as visibility and marquee tests, so hit tests can only be
    // tolerant by the context's radius, not by any other margin.
    return this.getBounds(port, context).getEnlarged(context.getHitTestRadius()).contains(location);
  }

  /**
   * Tests whether the bounds of the {@code port} intersect the given rectangle.
   */
  protected boolean isInBox(IPort port, RectD rect, ICanvasContext context) {
    // Same test as isVisible, so a port counts as inside a marquee exactly when it would count as
    // visible in that rectangle.
    return this.getBounds(port, context).intersects(rect);
  }

  /**
   * Returns the renderer of this style if it is an instance of the given {@code type}, otherwise <code>null</code>.
   */
  protected Object lookup(IPort port, Class type) {
    // The port is not consulted; the answer depends only on which interfaces the delegate
    // implements, so asking for IHitTestable or ILookup yields the delegate and an unrelated type
    // yields null.
    if (type.isInstance(this.renderer)) {
      return this.renderer;
    }
    return null;
  }

  /**
   * Installs this visualization on the given {@code port}.
   * @param context The context to use for installation.
   */
  @Override
  public final void install(IInstallerContext context, IPort port) {
    // The delegate registers the shared port style descriptor for this port in the context; the
    // style object itself is not passed along here.
    this.renderer.install(context, port);
  }

  /**
   * Creates a shallow copy of this style.
   */
  @Override
public SimpleAbstractPortStyle<TVisual> clone() {
    try {
      // super.clone copies fields as they are, so the clone keeps the same visualType and the same
      // delegate instance.
      return (SimpleAbstractPortStyle<TVisual>)super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
  
  /**
   * Implements the renderer interfaces for instances of the {@link com.syvoto.yfiles.drawing.SimpleAbstractPortStyle} class.
   * Delegates most methods to the referenced style instance.
   */
  private static final class PortStyleDelegate<TVisual extends Node> 
      implements IPortStyleRenderer, IModelItemInstaller<IPort>, IVisualCreator, IBoundsProvider, IVisibilityTest, IHitTestable, IMarqueeTestable, ILookup 
  {
    /**
     * Checked against old visuals so that the subclass's updateVisual only ever receives nodes of
     * the type its createVisual produces.
     */
    private final Class<TVisual> visualType;
    private IPort port;
    /**
     * Both fields are overwritten by every getter and shared by all interfaces the delegate
     * presents.
     */
    private SimpleAbstractPortStyle<TVisual> style;

    public PortStyleDelegate(Class<TVisual> visualType) {
      this.visualType = visualType;
    }

    /**
     * Remembers the given port and style and returns this instance as visual creator.
     */
    @Override
    public final IVisualCreator getVisualCreator(IPort port, IPortStyle style) {
      // The cast throws ClassCastException if style is not a SimpleAbstractPortStyle; the type
      // argument itself is not checked.
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Remembers the given port and style and returns this instance as bounds provider.
     */
    @Override
    public final IBoundsProvider getBoundsProvider(IPort port, IPortStyle style) {
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Remembers the given port and style and returns this instance as visibility test.
     */
    @Override
    public final IVisibilityTest getVisibilityTest(IPort port, IPortStyle style) {
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Remembers the given port and style and returns this instance as hit test.
     */
    @Override
    public final IHitTestable getHitTestable(IPort port, IPortStyle style) {
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Remembers the given port and style and returns this instance as marquee test.
     */
    @Override
    public final IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style) {
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Remembers the given port and style and returns this instance as lookup.
     */
    @Override
    public final ILookup getContext(IPort port, IPortStyle style) {
      this.port = port;
      this.style = (SimpleAbstractPortStyle<TVisual>)style;
      return this;
    }

    /**
     * Installs a reference to the style to the context.
     * @param context The context to be used for the installation.
     */
    @Override
    public final void install(IInstallerContext context, IPort port_) {
      // The same PortStyleDescriptor.INSTANCE is what SimplePortStyleRenderer returns as its style
      // descriptor.
      InstallerContextExtensions.add(context, port_, PortStyleDescriptor.INSTANCE);
    }

    /**
     * Uses the wrapped style to create a port visual.
     */
    @Override
    public final Node createVisual(IRenderContext renderContext) {
      return style.createVisual(port, renderContext);
    }

    /**
     * Updates the given port visual or creates a new one.
     */
    @Override
    public final Node updateVisual(IRenderContext renderContext, Node oldVisual) {
      // Example: with TVisual Rectangle, a null old visual or an old Ellipse leads to a new node
      // from createVisual, while an old Rectangle is passed to the style's updateVisual for
      // possible reuse.
      if (oldVisual == null || !visualType.isInstance(oldVisual)) {
        return style.createVisual(this.port, renderContext);
      } else {
        return style.updateVisual(port, renderContext, (TVisual) oldVisual);
      }
    }

    /**
     * Delegates to the underlying style instance.
     */
    @Override
    public final RectD getBounds(ICanvasContext context) {
      return style.getBounds(this.port, context);
    }

    /**
     * Delegates to the underlying style instance.
     */
    @Override
    public final boolean isVisible(RectD rect, ICanvasContext context) {
      return style.isVisible(port, rect, context);
    }

    /**
     * Delegates to the underlying style instance.
     */
    @Override
    public final boolean isHit(PointD p, ICanvasContext context) {
      return style.isHit(this.port, p, context);
    }

    /**
     * Delegates to the underlying style instance.
     */
    @Override
    public final boolean isInBox(RectD rect, ICanvasContext context) {
      return style.isInBox(this.port, rect, context);
    }

    /**
     * Delegates to the underlying style instance.
     */
    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // The style returns either null or the delegate, and the delegate only when it is an
      // instance of type, so this unchecked cast always matches.
      return (TLookup)style.lookup(this.port, type);
    }
  }
}
