package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A node style that draws nodes as a {@link ShapeNodeShape shape}, filled with a paint and
 * outlined with a pen. By default a white rectangle with a black outline.
 */
public class ShapeNodeStyle implements IShapeNodeStyle, Cloneable {
  private final ShapeNodeStyleRenderer renderer;
  private ShapeNodeShape shape = ShapeNodeShape.RECTANGLE;
  private Pen pen = Pens.getBlack();
  private Paint paint = Color.WHITE;

  /**
   * Creates a white rectangle with a black outline, drawn by the shared renderer.
   */
  public ShapeNodeStyle() {
    this(ShapeNodeStyleRenderer.INSTANCE);
  }

  /**
   * Creates the style with the given renderer.
   * @param renderer the renderer
   */
  public ShapeNodeStyle(ShapeNodeStyleRenderer renderer) {
    if (renderer == null) {
      throw new NullPointerException("renderer");
    }
    this.renderer = renderer;
  }

  /**
   * Creates the style with the given shape, pen and paint, drawn by the shared renderer.
   */
  public ShapeNodeStyle(ShapeNodeShape shape, Pen pen, Paint paint) {
    this();
    this.shape = shape;
    this.pen = pen;
    this.paint = paint;
  }

  @Override
  public final ShapeNodeShape getShape() {
    return shape;
  }

  public final void setShape(ShapeNodeShape value) {
    shape = value;
  }

  @Override
  public final Pen getPen() {
    return pen;
  }

  public final void setPen(Pen value) {
    pen = value;
  }

  @Override
  public final Paint getPaint() {
    return paint;
  }

  public final void setPaint(Paint value) {
    paint = value;
  }

  @Override
  public final INodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public void install(IInstallerContext context, INode node) {
    renderer.install(context, node);
  }

  /**
   * Returns a copy that shares the renderer, the pen and the paint.
   */
  @Override
  public ShapeNodeStyle clone() {
    try {
      return (ShapeNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
