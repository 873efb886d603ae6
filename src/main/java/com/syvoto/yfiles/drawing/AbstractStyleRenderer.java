package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.IModelItemInstaller;
import com.syvoto.yfiles.support.Lookups;

import javafx.scene.Node;

/**
 * One instance serves many items. Each getter below reassigns the shared style and item fields, so
 * the state is valid only until the next such call and is not safe to share across threads.
 */
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public abstract class AbstractStyleRenderer<TModelItem extends IModelItem, TModelStyle extends IModelItemStyle<TModelItem>, TStyle extends TModelStyle >
    implements IBoundsProvider, IVisibilityTest, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator,
        IStyleRenderer<TModelItem, TModelStyle>, IModelItemInstaller<TModelItem> {

  private final Class<TStyle> styleClass;

  protected TStyle style;

  protected TModelItem item;

  private ICanvasObjectDescriptor styleDescriptor;

  public static boolean enabled;

  public static boolean flag;

  public static boolean alternativeFlow;

  /**
   * Create a new instance initializing the current style instance to the given type.
   * @param styleClass The Class that is used as the style class for this renderer.
   */
  public AbstractStyleRenderer(final Class<TStyle> styleClass) {
    this.styleClass = styleClass;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public abstract boolean isHit(PointD p, ICanvasContext context);

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public abstract boolean isInBox(RectD rectangle, ICanvasContext context);

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(final RectD box, final ICanvasContext context) {
    // The bounds depend on the current item and style, so the renderer is brought up to date
    // before intersecting.
    configure();
    return box.intersects(getBounds(context));
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public abstract RectD getBounds(ICanvasContext context);

  /**
   * Returns the descriptor that is used to install items into the canvas.
   * It is created lazily by {@link #createStyleDescriptor()}.
   */
  public final ICanvasObjectDescriptor getStyleDescriptor() {
    // Created once on first use and then reused for every install.
    if (styleDescriptor == null) {
      styleDescriptor = createStyleDescriptor();
    }
    return styleDescriptor;

  }

  /**
   * Creates the descriptor to be used when installing.
   * @return The descriptor to use when adding an item to the canvas.
   */
  protected abstract ICanvasObjectDescriptor createStyleDescriptor();

  /**
   * Installs a CanvasObject into the given context for the given item.
   * By default, this will add the item to the canvas using {@link #getStyleDescriptor()}.
   * @param context The context that is used to determine where the visuals are installed.
   * @param item The item for which an object is installed.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void install(final IInstallerContext context, final TModelItem item) {
    context.addInstalled(context.getCanvas().add(item, getStyleDescriptor(), context.getCanvasObjectGroup()));
  }

  protected void setStyle(final TStyle styleInstance) {
    this.style = styleInstance;
  }

  protected void setItem(final TModelItem item) {
    this.item = item;
  }

  /**
   * Returns the style instance that is currently configured on this instance.
   * @return The style that was configured latest.
   */
  public final TStyle getStyle() {
    return this.style;
  }

  /**
   * Returns the {@link IModelItem} that is currently configured on this instance.
   * @return The model item that was configured latest.
   */
  public final TModelItem getItem() {
    return this.item;
  }

  /**
   * Updates the internal state of this renderer to the current style instance and model item.
   */
  protected abstract void configure();

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(final TModelItem item, final TModelStyle style) {
    // Only styles of the configured class get this renderer. Others receive a shared do-nothing
    // creator, and this instance's state stays untouched.
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      this.configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  public abstract Node createVisual(IRenderContext context);

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // The default does no incremental update and always builds a new visual, discarding the old
    // one.
    return createVisual(context);
  }

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(final TModelItem item, final TModelStyle style) {
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      this.configure();
      return this;
    }
    // For a foreign style the returned objects are shared constants that report empty bounds or
    // never hit, so callers need no null checks.
    return BoundsProvider.EMPTY;
  }

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(final TModelItem item, final TModelStyle style) {
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      this.configure();
      return this;
    }
    return HitTestable.NEVER;
  }

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(final TModelItem item, final TModelStyle style) {
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      this.configure();
      return this;
    }
    return MarqueeTestable.NEVER;
  }

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTest getVisibilityTest(final TModelItem item, final TModelStyle style) {
    // Unlike the other getters, this one does not call configure; isVisible does it itself before
    // using the bounds.
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      return this;
    }
    return VisibilityTest.NEVER;
  }

  /**
   * Returns this instance if the style is of the type of the given style class.
   * Then initializes this instance state to this item and style.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(final TModelItem item, final TModelStyle style) {
    // As with the visibility test, configure is deferred until lookup actually returns this
    // instance.
    if (styleClass.isInstance(style)) {
      this.setStyle((TStyle)style);
      this.setItem(item);
      return this;
    }
    return Lookups.EMPTY;
  }

  @Override
  public <T> T lookup(final Class<T> type) {
    // Any interface this renderer implements is served by the renderer itself after a configure.
    // Other types yield null.
    if (type.isInstance(this)) {
      configure();
      return ((T) this);
    }
    return null;
  }
}
