package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.PathClippingPolicy;
import com.syvoto.yfiles.view.PathRenderPolicy;
import com.syvoto.yfiles.view.Pen;

/**
 * An <see cref="IEdgeStyle"/> instance that draws a poly-line crossing all bends.
 * This is a flat style, i.e., it has no 3D look.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class PolylineEdgeStyle implements IEdgeStyle, IArrowOwner, Cloneable {
  /**
   * The constructor sets this to a black pen; the setter accepts any value, including null.
   */
  private Pen pen;
  /**
   * A value of 0 (the default) means no smoothing. The renderer also uses it to widen the
   * visibility test's clip rectangle.
   */
  private double smoothingLength;
  private IArrow targetArrow;
  private IArrow sourceArrow;
  private PolylineEdgeStyleRenderer renderer;
  private PathRenderPolicy pathRenderPolicy = PathRenderPolicy.PATH;
  private PathClippingPolicy pathClippingPolicy = PathClippingPolicy.NONE;

  /**
   * Creates a new instance of a polyline edge style with no smoothing.
   */
  public PolylineEdgeStyle() {
    // Every style created this way gets its own renderer. Use the other constructor to share one
    // renderer.
    this(new PolylineEdgeStyleRenderer());
  }

  /**
   * Creates a new instance of a polyline edge style with no smoothing.
   * @param renderer The renderer implementation this style uses for rendering.
   */
  public PolylineEdgeStyle(PolylineEdgeStyleRenderer renderer) {
    pen = Pen.getBlack();
    targetArrow = IArrow.NONE;
    sourceArrow = IArrow.NONE;
    // The renderer is fixed here. There is no public setter, so it cannot change after
    // construction.
    setRenderer(renderer);
  }

  /**
   * Gets the pen to use for rendering the poly-line with all bend points.
   * @see #setPen(Pen)
   * @return The pen to use for rendering the poly-line. This is by default a black pen.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return this.pen;
  }

  /**
   * Sets the pen to use for rendering the poly-line with all bend points.
   * @see #getPen()
   * @param value The pen to use for rendering the poly-line.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(Pen value) {
    this.pen = value;
  }

  /**
   * Gets the smoothing length that is used in rendering the poly-line path.
   * @see #setSmoothingLength(double)
   * @return The smoothing length that is used in rendering the poly-line path. The default is 0.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getSmoothingLength() {
    return this.smoothingLength;
  }

  /**
   * Sets the smoothing length that is used in rendering the poly-line path.
   * @see #getSmoothingLength()
   * @param value The smoothing length to use.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setSmoothingLength(double value) {
    this.smoothingLength = value;
  }

  /**
   * Gets whether to draw an arrow at the end of the poly-line and with which specification.
   * @see #setTargetArrow(IArrow)
   * @return the type of the arrow to draw at the end of the poly-line.
   */
  @Override
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getTargetArrow() {
    return this.targetArrow;
  }

  /**
   * Sets whether to draw an arrow at the end of the poly-line and with which specification.
   * @see #getTargetArrow()
   * @param value The type of the arrow to draw at the end of the poly-line.
   */
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTargetArrow(IArrow value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }

    this.targetArrow = value;
  }

  /**
   * Gets whether to draw an arrow at the start of the poly-line and with which specification.
   * @see #setSourceArrow(IArrow)
   * @return the type of the arrow to draw at the start of the poly-line.
   */
  @Override
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getSourceArrow() {
    return this.sourceArrow;
  }

  /**
   * Sets whether to draw an arrow at the start of the poly-line and with which specification.
   * @see #getSourceArrow()
   * @param value The type of the arrow to draw at the start of the poly-line.
   */
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSourceArrow(IArrow value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }

    this.sourceArrow = value;
  }

  /**
   * This implementation returns the renderer that is associated with this instance.
   * @see #setRenderer(PolylineEdgeStyleRenderer)
   * @return The renderer that is associated with this instance.
   */
  @Override
  public final PolylineEdgeStyleRenderer getRenderer() {
    return this.renderer;
  }

  private final void setRenderer(PolylineEdgeStyleRenderer value) {
    this.renderer = value;
  }

  /**
   * This is a shallow copy: the clone shares the same renderer, pen and arrow instances as the
   * original.
   */
  @Override
  public PolylineEdgeStyle clone() {
    try {
      return (PolylineEdgeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * PATH is the initial value of the field, so this default matches a new instance.
   */
  @DefaultValue(stringValue = "PATH", classValue = PathRenderPolicy.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public PathRenderPolicy getPathRenderPolicy() {
    return pathRenderPolicy;
  }

  @DefaultValue(stringValue = "PATH", classValue = PathRenderPolicy.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPathRenderPolicy(PathRenderPolicy pathRenderPolicy) {
    this.pathRenderPolicy = pathRenderPolicy;
  }

  /**
   * Gets the strategy to clip the edge's visual path at the node and label bounds.
   *
   * @return The current policy to render the visual path, {@link PathClippingPolicy#NONE} by default.
   */
  @DefaultValue(stringValue = "NONE", classValue = PathClippingPolicy.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public PathClippingPolicy getPathClippingPolicy() {
    return pathClippingPolicy;
  }

  /**
   * Set the strategy to clip the edge's visual path at the node and label bounds.
   * @param pathClippingPolicy The policy to set.
   */
  @DefaultValue(stringValue = "NONE", classValue = PathClippingPolicy.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPathClippingPolicy(PathClippingPolicy pathClippingPolicy) {
    this.pathClippingPolicy = pathClippingPolicy;
  }
}
