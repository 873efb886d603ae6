package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.common.drawing.VoidShapeGeometry;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * Default base implementation for node styles renderers.
 * <p>
 * This class takes care of using the same {@link AbstractStyleRenderer#render} implementation that configures the renderer with an
 * arbitrary item and style, doing other work in {@link #configure}, on the assumption that it is called each time
 * before the renderer is focused on a new item/style combination.
 * </p>
 * 
 * @type <TStyle> The specific type of the {@link INodeStyle} supported by this renderer.
 * 
 */
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public abstract class AbstractNodeStyleRenderer<TStyle extends INodeStyle> extends AbstractStyleRenderer<INode, INodeStyle, TStyle> implements IShapeGeometry, INodeStyleRenderer {

  private final Class<TStyle> styleType;

  /**
   * Creates a new instance for the given style type.
   * @param styleType The class that the {@link AbstractNodeStyleRenderer} will work on.
   */
  protected AbstractNodeStyleRenderer(Class<TStyle> styleType) {
    super(styleType);
    this.styleType = styleType;
  }

  /**
   * Gets the {@link ICanvasObjectDescriptor} to apply for node styles.
   */
  @Override
  protected ICanvasObjectDescriptor createStyleDescriptor() {
    return NodeStyleDescriptor.INSTANCE;
  }

  /**
   * Gets the layout of the current item.
   * @see #getIntersection
   * @see #isHit
   */
  public final IRectangle getLayout() {
    // The layout is read from the item on every call instead of being cached, so geometry queries
    // follow node moves without a new configure.
    return item.getLayout();
  }

  /**
   * Called from {@link #getShapeGeometry} after the item and style have been set.
   * <p>
   * Can be overridden by implementations that want to validate configuration or prepare state
   * before the renderer is used. The default implementation does nothing.
   * </p>
   */
  @Override
  protected void configure() {
  }


  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isHit(PointD p, ICanvasContext context) {
    // Only the hit test is widened by the hit test radius; isInBox and isVisible test the bare
    // layout.
    return RectangleExtensions.toRectD(getLayout()).contains(p, context.getHitTestRadius());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(RectD rectangle, ICanvasContext context) {
    return rectangle.intersects(RectD.fromRectangle(getLayout()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(RectD rectangle, ICanvasContext context) {
    return rectangle.intersects(RectD.fromRectangle(getLayout()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(ICanvasContext context) {
    return RectD.fromRectangle(getLayout());
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method configures this instance with the given argument and subsequently returns this instance as an
   * {@link IShapeGeometry}, provided the arguments' style is of the type supported by this {@link AbstractNodeStyleRenderer}, or
   * {@link VoidShapeGeometry#INSTANCE} otherwise.
   * </p>
   * 
   * @see #setStyle
   * @see #setItem
   * @see #configure
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode item, INodeStyle style) {
    // Only styles of the supported type configure this renderer. Any other style gets the empty
    // geometry and leaves this renderer's item and style unchanged.
    if (styleType.isInstance(style)) {
      setStyle((TStyle) style);
      setItem(item);
      configure();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PointD getIntersection(PointD from, PointD to) {
    RectD bounds = RectangleExtensions.toRectD(getLayout());
    // An intersection is sought only when from lies inside the layout and to lies outside it. In
    // every other case the method answers without calling findLineIntersection.
    if (!bounds.contains(from)) {
      // the point is already outside the shape; do not proceed
      return from.clone();
    }
    if (bounds.contains(to)) {
      // both points are inside the shape; there is no intersection
      return null;
    }
    // The intersection search is given a clone of from rather than the caller's instance.
    return bounds.findLineIntersection(from.clone(), to);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInside(PointD location) {
    return RectangleExtensions.toRectD(getLayout()).contains(location);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GeneralPath getOutline() {
    // The outline is the plain layout rectangle, matching the rectangle used by the hit tests and
    // bounds.
    final GeneralPath path = new GeneralPath(5);
    path.appendRectangle(item.getLayout(), false);
    return path;
  }
}
