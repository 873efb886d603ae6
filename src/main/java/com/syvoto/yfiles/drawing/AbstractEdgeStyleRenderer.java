package com.syvoto.yfiles.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;

/**
 * Default base implementation for edge styles renderers.
 * <p>
 * This class takes care of using the same {@link AbstractStyleRenderer#render} implementation that configures the
 * renderer with an arbitrary item and style, doing other work in {@link AbstractEdgeStyleRenderer#configure},
 * on the assumption that it is called each time before the renderer is focused on a new item/style combination.
 * </p>
 * 
 * @type <TStyle> The specific type of the {@link IEdgeStyle} supported by this renderer.
 * 
 */
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public abstract class AbstractEdgeStyleRenderer<TStyle extends IEdgeStyle> extends AbstractStyleRenderer<IEdge, IEdgeStyle, TStyle> implements IPathGeometry, IEdgeStyleRenderer {
  private final Class<TStyle> styleType;

  /**
   * Creates a new instance for the given style type.
   * @param styleType The class that the {@link AbstractEdgeStyleRenderer} will work on.
   */
  protected AbstractEdgeStyleRenderer(Class<TStyle> styleType) {
    super(styleType);
    this.styleType = styleType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ICanvasObjectDescriptor createStyleDescriptor() {
    // All edge style renderers built on this class share the one descriptor instance.
    return EdgeStyleDescriptor.INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract boolean getTangent(double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent);

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract boolean getTangent(int segmentIndex, double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent);

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract int getSegmentCount();

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract GeneralPath getPath();

  /**
   * {@inheritDoc}
   * <p>
   * This method configures this instance with the given arguments and subsequently returns this instance as an
   * {@link IPathGeometry}.
   * </p>
   * 
   * @see AbstractStyleRenderer#setStyle
   * @see AbstractStyleRenderer#setItem
   * @see AbstractStyleRenderer#configure
   */
  @Override
  public final IPathGeometry getPathGeometry(IEdge item, IEdgeStyle style) {
    // The style and item must be set before configure so that configure sees the new combination.
    // The returned geometry is this renderer itself, so it describes only the most recent edge. A
    // later call for another edge changes what an earlier returned geometry reports.
    setStyle((TStyle) style);
    setItem(item);
    configure();
    return this;
  }

  /**
   * Gets the anchor point and direction of the source arrow.
   */
  protected abstract boolean getSourceArrowAnchor(IArrow sourceArrow, ObjectReference<PointD> position, ObjectReference<PointD> tangent);

  /**
   * Gets the anchor point and direction of the target arrow.
   */
  protected abstract boolean getTargetArrowAnchor(IArrow targetArrow, ObjectReference<PointD> position, ObjectReference<PointD> tangent);
}
