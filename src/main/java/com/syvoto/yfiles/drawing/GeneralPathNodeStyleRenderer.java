package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.Node;
import javafx.scene.shape.Path;

/**
 * Draws nodes with an {@link IGeneralPathNodeStyle}: the style's path, given in the unit square,
 * is stretched to the node's layout, filled with the style's paint and outlined with its pen. Hit
 * tests, containment, intersections and the outline use the same stretched path.
 */
public class GeneralPathNodeStyleRenderer extends AbstractNodeStyleRenderer<IGeneralPathNodeStyle> {
  public GeneralPathNodeStyleRenderer() {
    super(IGeneralPathNodeStyle.class);
  }

  /**
   * Returns the matrix that maps the unit square onto the node's layout.
   */
  private Matrix2D createLayoutMatrix() {
    IRectangle layout = getLayout();
    Matrix2D matrix = new Matrix2D();
    matrix.translate(new PointD(layout.getX(), layout.getY()), MatrixOrder.APPEND);
    matrix.scale(layout.getWidth(), layout.getHeight(), MatrixOrder.PREPEND);
    return matrix;
  }

  private GeneralPath getLayoutPath() {
    GeneralPath path = style.getPath();
    return path != null ? path.createGeneralPath(createLayoutMatrix()) : null;
  }

  @Override
  public Node createVisual(IRenderContext context) {
    GeneralPath path = style.getPath();
    if (path == null) {
      return null;
    }
    return path.createPath(style.getPaint(), style.getPen(), createLayoutMatrix(), FillMode.ALWAYS);
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    GeneralPath path = style.getPath();
    if (path == null || !(oldVisual instanceof Path)) {
      return createVisual(context);
    }
    path.updatePath((Path) oldVisual, style.getPaint(), style.getPen(), createLayoutMatrix(), FillMode.ALWAYS);
    return oldVisual;
  }

  @Override
  public boolean isHit(PointD p, ICanvasContext context) {
    GeneralPath path = getLayoutPath();
    if (path == null) {
      return super.isHit(p, context);
    }
    return path.areaContains(p, context.getHitTestRadius()) || path.pathContains(p, context.getHitTestRadius());
  }

  @Override
  public boolean isInBox(RectD box, ICanvasContext context) {
    GeneralPath path = getLayoutPath();
    return path != null ? path.intersects(box, context.getHitTestRadius()) : super.isInBox(box, context);
  }

  @Override
  public boolean isInside(PointD location) {
    GeneralPath path = getLayoutPath();
    return path != null ? path.areaContains(location) : super.isInside(location);
  }

  /**
   * Returns where the line from the inner to the outer point leaves the path, or <code>null</code>.
   */
  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    GeneralPath path = getLayoutPath();
    if (path == null) {
      return super.getIntersection(inner, outer);
    }
    double t = path.findLineIntersection(inner, outer);
    if (t < 0 || t > 1 || Double.isInfinite(t)) {
      return null;
    }
    return new PointD(inner.x + (outer.x - inner.x) * t, inner.y + (outer.y - inner.y) * t);
  }

  @Override
  public GeneralPath getOutline() {
    GeneralPath path = getLayoutPath();
    return path != null ? path : super.getOutline();
  }
}
