package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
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
 * A base class for label styles that makes it simpler to provide new ones.
 * To use this base class, override one or more of its virtual methods.
 * For example, override {@link #createVisual} and {@link #updateVisual} to provide custom rendering.
 * You also may want to override {@link #getBounds}, {@link #isVisible(ICanvasContext, RectD, ILabel)},
 * {@link #isHit(IInputModeContext, PointD, ILabel)}, and {@link #isInBox(IInputModeContext, RectD, ILabel)}
 * in order to provide a correct visualization.
 */
public abstract class AbstractLabelStyle implements ILabelStyle, Cloneable {

  /**
   * This delegate is a single mutable object that serves every role of the renderer. Each get...
   * call stores the label and style and returns the delegate itself. The returned object therefore
   * reflects the most recent get... call, and a later call for another label redirects any object
   * handed out earlier.
   */
  private static final class LabelStyleDelegate implements ILabelStyleRenderer, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable, IMarqueeTestable, ILookup {
    @Override
    public IVisualCreator getVisualCreator(ILabel item, ILabelStyle style) {
      // The style is cast without a check, so a style that is not an AbstractLabelStyle fails here
      // with a ClassCastException.
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public IBoundsProvider getBoundsProvider(ILabel item, ILabelStyle style) {
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(ILabel item, ILabelStyle style) {
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public IHitTestable getHitTestable(ILabel item, ILabelStyle style) {
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public IMarqueeTestable getMarqueeTestable(ILabel item, ILabelStyle style) {
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public ILookup getContext(ILabel item, ILabelStyle style) {
      this.label = item;
      this.style = (AbstractLabelStyle)style;
      return this;
    }

    @Override
    public SizeD getPreferredSize(ILabel item, ILabelStyle style) {
      // The preferred size is computed directly from the arguments and does not touch the stored
      // label or style.
      return ((AbstractLabelStyle)style).getPreferredSize(item);
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // The label and style fields are null until one of the get... methods has run, so calling
      // this first would fail.
      return style.createVisual(context, label);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      return style.updateVisual(context, oldVisual, label);
    }

    @Override
    public RectD getBounds(ICanvasContext context) {
      return style.getBounds(context, label);
    }

    @Override
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
      return style.isVisible(context, rectangle, label);
    }

    @Override
    public boolean isHit(IInputModeContext context, PointD p) {
      return style.isHit(context, p, label);
    }

    @Override
    public boolean isInBox(IInputModeContext context, RectD rectangle) {
      return style.isInBox(context, rectangle, label);
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      //noinspection unchecked
      return (TLookup)style.lookup(label, type);
    }

    /**
     * These fields are overwritten on every get... call and are never cleared.
     */
    private AbstractLabelStyle style;
    private ILabel label;
  }

  /**
   * There is one delegate per style instance. A clone produced by Object.clone shares it, which
   * still works because every get... call rebinds the style.
   */
  private final LabelStyleDelegate renderer;

  /**
   * Creates a new instance of AbstractLabelStyle.
   */
  protected AbstractLabelStyle() {
    // The delegate is created once, here, and is never replaced.
    this.renderer = new LabelStyleDelegate();
  }

  public final ILabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Arranges the given node according to the given layout.
   * <p>
   * Subclasses might find this method helpful.
   * </p>
   * @param node The node to be arranged.
   * @param layout The current layout.
   * @param invalidate Passed on to the arrangement helper.
   */
  protected void arrangeByLayout(Node node, IOrientedRectangle layout, boolean invalidate) {
    // This forwards to the shared helper without adding anything.
    UIElementHelpers.arrangeByLayout(node, layout, invalidate);
  }

  /**
   * Returns a visualization for this style that can be displayed in a canvas.
   * @param context The context for which the visual is created. 
   * @param item The label for which the visual is created.
   * @return The visualization which renders this label.
   * @see #updateVisual(IRenderContext, Node, ILabel)
   */
  protected abstract Node createVisual(IRenderContext context, ILabel item);

  /**
   * Updates a visualization that has been created in the {@link #createVisual} method to represent the
   * current state of the item.
   * <p>
   * A default implementation is provided that calls {@link #createVisual}.
   * </p>
   * @param context The context for which the contents are updated.
   * @param oldVisual The visual that has been created in the call to {@link #createVisual}.
   * @param item The label for which the visual is created.
   * @return The visual layed out at the current position of the item.
   * @see #createVisual(IRenderContext, ILabel)
   */
  protected Node updateVisual(IRenderContext context, Node oldVisual, ILabel item) {
    // Recreating the visual on every update is correct but discards the old visual. Subclasses can
    // reuse oldVisual to avoid that.
    return createVisual(context, item);
  }

  /**
   * Gets the bounds for this element.
   * <p>
   * The default implementation returns the bounds of the label's {@link GraphExtensions#getLayout layout}.
   * </p>
   * @param context The context for which the contents is updated.
   * @param item The label for which the contents is updated.
   * @return The bounds of the label.
   */
  protected RectD getBounds(ICanvasContext context, ILabel item) {
    // The axis-aligned bounds of the oriented layout are used. A rotated label therefore yields a
    // box larger than the label itself.
    return OrientedRectangleExtensions.getBounds(com.syvoto.yfiles.graph.GraphExtensions.getLayout(item));
  }

  /**
   * Determines whether the visualization is visible in the clipping rectangle.
   * <p>
   * The default implementation uses {@link #getBounds}, so it is sufficient
   * to override {@link #getBounds} unless there is special code to deal with a
   * clipping rectangle.
   * </p>
   * @param context The context for which the contents is updated.
   * @param box The current clipping rectangle.
   * @param item The label for which the contents is updated.
   * @return <code>true</code> if the visual is visible; otherwise, <code>false</code>.
   */
  protected boolean isVisible(ICanvasContext context, RectD box, ILabel item) {
    // Overriding getBounds alone is enough to change the result of this visibility test.
    return getBounds(context, item).intersects(box);
  }

  /**
   * Determines whether a <em>mouse hit</em> at the given location
   * (in world coordinates) should be considered to
   * hit the label. The default implementation takes the orientation of the
   * label's {@link GraphExtensions#getLayout layout} into account.
   * @param item The label for which the query is performed.
   * @param context The input mode in which this method is queried.
   * @param point The point to test in world coordinates.
   * @return <code>true</code> if the location should be considered to
   *         hit this element; <code>false</code> otherwise.
   */
  protected boolean isHit(IInputModeContext context, PointD point, ILabel item) {
    // The test uses the oriented layout, so a rotated label is hit only within its rotated
    // rectangle widened by the hit test radius.
    return OrientedRectangleExtensions.hits(GraphExtensions.getLayout(item), point, context.getHitTestRadius());
  }

  /**
   * Determines whether elements that fall into the marquee rectangle
   * should be selected.
   * The default implementation takes the orientation of the
   * label's {@link GraphExtensions#getLayout layout} into account.
   * @param item The label for which the query is performed.
   * @param context The context in which this method is queried.
   * @param rectangle The rectangle to test the label for
   * @return <code>true</code> if the element should be selected; <code>false</code> otherwise.
   */
  protected boolean isInBox(IInputModeContext context, RectD rectangle, ILabel item) {
    // The hit test radius also widens the marquee test, so a label just outside the rectangle by
    // less than the radius still counts.
    return rectangle.intersects(GraphExtensions.getLayout(item), context.getHitTestRadius());
  }

  /**
   * Provides custom support for lookups with this style and/or the given element.
   * @param item The label for which the context is queried.
   * @param type The type to query for.
   * @return A requested instance or <code>null</code>.
   */
  protected Object lookup(ILabel item, Class type) {
    // This returns the delegate for any type it implements, such as IHitTestable or ILookup. Any
    // other type gives null.
    if (type.isInstance(renderer)) {
      return renderer;
    }
    return null;
  }

  /**
   * Creates a copy of this instance and returns it.
   */
  public AbstractLabelStyle clone() {
    try {
      // The copy is shallow, so fields of subclasses are shared with the original.
      return (AbstractLabelStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      // This catch is reached only if Cloneable were dropped from the class, since the class
      // implements it.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }


  /**
   * This method has to be implemented in order to provide a preferred size for the given label instance.
   * @param item The label instance for which the preferred size should be determined.
   * @return The preferred size for the given label instance.
   */
  protected abstract SizeD getPreferredSize(ILabel item);
}
