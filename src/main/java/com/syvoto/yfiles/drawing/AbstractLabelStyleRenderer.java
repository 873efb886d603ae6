package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

/**
 * Default base implementation for label styles renderers.
 * <p>
 * This class takes care of using the same {@link AbstractStyleRenderer#render} implementation that configures the renderer with an
 * arbitrary item and style, doing other work in {@link #configure()}, on the assumption that it is called each time
 * before the renderer is focused on a new label/style combination.
 * </p>
 * 
 * @type <TStyle> The specific type of the {@link ILabelStyle} supported by this renderer.
 * 
 */
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public abstract class AbstractLabelStyleRenderer<TStyle extends ILabelStyle> extends AbstractStyleRenderer<ILabel, ILabelStyle, TStyle> implements ILabelStyleRenderer {

  private final Class<TStyle> styleType;

  /**
   * The cache variable for the label's layout.
   */
  protected IOrientedRectangle layout;

  /**
   * Creates a new instance.
   * @param styleType The class that the {@link AbstractLabelStyleRenderer} will work on.
   */
  public AbstractLabelStyleRenderer(Class<TStyle> styleType) {
    super(styleType);
    this.styleType = styleType;
  }

  /**
   * Returns the cache variable for the label's layout.
   */
  public final IOrientedRectangle getLayout() {
    return layout;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isHit(PointD p, ICanvasContext context) {
    // Hit tests read the cached layout, so they reflect the label as of the last configure. Only
    // configure assigns this field.
    return OrientedRectangleExtensions.contains(layout, p, context.getHitTestRadius());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(RectD rectangle, ICanvasContext context) {
    // The hit test radius widens the test so that boxes passing just beside the label still count.
    return rectangle.intersects(layout, context.getHitTestRadius());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(ICanvasContext context) {
    return OrientedRectangleExtensions.getBounds(layout);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(RectD rectangle, ICanvasContext context) {
    // Unlike the other queries, this reads the item's current layout rather than the cache and
    // widens the test by a fixed 2.0. It therefore does not depend on configure having run for
    // this item.
    return rectangle.intersects(item.getLayout(), 2.0);
  }

  /**
   * Gets a CanvasObjectDescriptor for the label style.
   */
  @Override
  protected ICanvasObjectDescriptor createStyleDescriptor() {
    return LabelStyleDescriptor.INSTANCE;
  }

  /**
   * Returns the preferred size of the label.
   */
  protected abstract SizeD getPreferredSize();

  /**
   * {@inheritDoc}
   * <p>
   * Gets the preferred size of the label after setting the item and style arguments.
   * </p>
   * @see #setStyle
   * @see #setItem
   * @see #configure() 
   */
  @Override
  public final SizeD getPreferredSize(ILabel item, ILabelStyle style) {
    // The item and style are set before configure so that configure reads the new label's layout.
    // The size is computed from this shared renderer's state, which the next call overwrites.
    setItem(item);
    setStyle((TStyle) style);
    configure();
    SizeD preferredSize = getPreferredSize();
    return preferredSize;
  }

  /**
   * Returns whether the label should be flipped automatically.
   */
  protected boolean isAutoFlip() {
    return true;
  }

  /**
   * Configures the renderer with data from the style and the item.
   * Default behavior is to store the item's layout in the layout field.
   */
  @Override
  protected void configure() {
    // Overrides must still assign layout, for example by calling this implementation, because
    // isHit, isInBox and getBounds read only this field.
    layout = item.getLayout();
  }
}
