package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.SnapLine;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.shape.Line;
import javafx.scene.shape.Path;

/**
 * Abstract base class for snap line visualizations based on {@link com.syvoto.yfiles.canvas.CanvasContainer}.
 */
public abstract class SnapLineContainer extends com.syvoto.yfiles.canvas.CanvasContainer {
  /**
   * Updates this visualization for the given snap result.
   * @param context The render context in which the snap line will be drawn.
   * @param snapResult The snap result to visualize.
   */
  public abstract void updateValues(com.syvoto.yfiles.drawing.IRenderContext context,
      com.syvoto.yfiles.input.SnapResult snapResult);

  /**
   * Converts model coordinates to view coordinates.
   * @param context The current {@link com.syvoto.yfiles.drawing.IRenderContext}
   * @param mx The x coordinate in model coordinates.
   * @param my The y coordinate in model coordinates.
   * @return The converted point in view coordinates.
   */
  public final PointD toView(com.syvoto.yfiles.drawing.IRenderContext context, double mx, double my) {
    // The model point is wrapped in a PointD so the context can map it with its current view
    // transform; the result is only valid for that context.
    return context.toViewCoordinates(new PointD(mx, my));
  }

  protected Pen pen;
  /**
   * Gets the pen used to draw this template.
   * <p>By default, {@code null} is returned signaling that the pen from the resource dictionary of the canvas,
   * i.e. {@link SnapLine#SNAP_LINE_PEN_KEY}, should be used.</p>
   */
  @DefaultValue(valueType= DefaultValue.ValueType.NULL)
  public final Pen getPen() {
    return this.pen;
  }

  /**
   * Sets the pen used to draw this template.
   * <p>By default, <code>null</code> is set signaling that the pen from the resource dictionary of the canvas,
   * i.e. {@link SnapLine#SNAP_LINE_PEN_KEY}, should be used.</p>
   */
  @DefaultValue(valueType= DefaultValue.ValueType.NULL)
  public final void setPen(Pen value) {
    this.pen = value;
  }

  /**
   * Determines which pen should be used to draw this template.
   * @param context The current {@link com.syvoto.yfiles.drawing.IRenderContext} instance.
   * @return The pen to use while rendering this instance.
   */
  public Pen getPen(com.syvoto.yfiles.drawing.IRenderContext context) {
    // An explicitly set pen always wins over the canvas resource, so setting a pen overrides any
    // theme defined under SNAP_LINE_PEN_KEY.
    Pen explicitlySetPen = getPen();
    if(explicitlySetPen != null) {
      return explicitlySetPen;
    }
    // A resource that is missing or not a Pen yields null, which callers such as createLine treat
    // as "draw nothing".
    Object resource = context.getCanvas().findResource(SnapLine.SNAP_LINE_PEN_KEY);
    if(resource instanceof Pen) {
      return (Pen)resource;
    } else { return null; }
  }

  /**
   * Creates a shape representing a simple line.
   * @param pen The {@linkplain #getPen() pen} to use for drawing the line.
   * @param src The start of the line.
   * @param tar The end of the line.
   * @return A shape representing a simple line, or <code>null</code> if no pen is given.
   */
  public static Line createLine(Pen pen, final PointD src, final PointD tar) {
    // A null pen means no visual is created at all, so callers must accept a null shape.
    if (pen != null) {
      Line path = new Line(src.getX(), src.getY(), tar.getX(), tar.getY());
      pen.styleShape(path);
      return path;
    } else {
      return null;
    }
  }

  /**
   * Creates a shape representing an X-shaped crossing of two lines.
   * @param pen The {@linkplain #getPen() pen} to use for drawing the line.
   * @param center The center point of the cross.
   * @param r The width and height of the cross.
   * @return A shape representing an X-shaped crossing of two lines, or <code>null</code> if no pen is given.
   */
  public static Path createXCross(Pen pen, final PointD center, double r) {
    if (pen != null) {
      // The argument is the full extent, so it is halved to get the offset from the center; with r
      // = 10 each stroke runs from center - 5 to center + 5.
      r *= 0.5;
      Path path = new Path();
      // Two separate MoveTo/LineTo pairs draw the diagonals as disconnected strokes, so no segment
      // joins the end of one arm to the start of the other.
      path.getElements().add(
          new javafx.scene.shape.MoveTo(center.getX() - r, center.getY() - r));
      path.getElements().add(
          new javafx.scene.shape.LineTo(center.getX() + r, center.getY() + r));
      path.getElements().add(
          new javafx.scene.shape.MoveTo(center.getX() + r, center.getY() - r));
      path.getElements().add(
          new javafx.scene.shape.LineTo(center.getX() - r, center.getY() + r));
      pen.styleShape(path);
      return path;
    } else {
      return null;
    }
  }

  /**
   * Creates a shape representing a simple Cross-shaped crossing of two lines.
   * @param pen The {@linkplain #getPen() pen} to use for drawing the line.
   * @param center The center point of the cross.
   * @param r The width and height of the cross.
   * @return A shape representing a simple Cross-shaped crossing of two lines, or <code>null</code> if no pen is given.
   */
  public static Path createCross(Pen pen, final PointD center, double r) {
    if (pen != null) {
      // As with the X cross, r is the total width and height; halving it keeps the cross centered,
      // e.g. r = 10 gives arms of length 5 on each side.
      r *= 0.5;
      Path path = new Path();
      path.getElements().add(
          new javafx.scene.shape.MoveTo(center.getX() - r, center.getY()));
      path.getElements().add(
          new javafx.scene.shape.LineTo(center.getX() + r, center.getY()));
      path.getElements().add(
          new javafx.scene.shape.MoveTo(center.getX(), center.getY() - r));
      path.getElements().add(
          new javafx.scene.shape.LineTo(center.getX(), center.getY() + r));
      pen.styleShape(path);
      return path;
    } else {
      return null;
    }
  }

  /**
   * Only exactly equal x coordinates select the vertical arrow; any other pair, including diagonal
   * ones, is drawn horizontally at the source's y. Unlike the other factories this one does not
   * check the pen for null.
   */
  public static Path createArrow(PointD src, PointD tar, Pen pen, double
      size) {
    if(src.x == tar.x)
    {
      return createVerticalArrow(src.y, src.x, tar.y, pen, size);
    }
    else
    {
      return createHorizontalArrow(src.x, src.y, tar.x, pen, size);
    }
  }

  private static Path createHorizontalArrow(double x1, double y1, double x2, Pen pen, double size) {
    // Half the size is both the bar half-length and the arrowhead leg; with size = 10 the end bars
    // span y1 - 5 to y1 + 5 and each head leg reaches 5 units along and across.
    final double unitSize = size / 2.0;
    Path path = new Path();
    // The perpendicular bar at the start marks the exact source position before the arrowhead is
    // drawn.
    path.getElements().add(new javafx.scene.shape.MoveTo(x1, y1 - unitSize));
    path.getElements().add(new javafx.scene.shape.LineTo(x1, y1 + unitSize));

    path.getElements().add(new javafx.scene.shape.MoveTo(x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo(x1 + unitSize, y1 - unitSize));

    path.getElements().add(new javafx.scene.shape.MoveTo(x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo(x1 + unitSize, y1 + unitSize));

    path.getElements().add(new javafx.scene.shape.MoveTo(x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo(x2, y1));

    // This LineTo continues from the shaft end at x2, forming the upper head leg; the following
    // MoveTo returns to x2 for the lower leg. The arrowheads assume x2 lies to the right of x1.
    path.getElements().add(new javafx.scene.shape.LineTo(x2 - unitSize, y1 - unitSize));
    path.getElements().add(new javafx.scene.shape.MoveTo(x2, y1));
    path.getElements().add(new javafx.scene.shape.LineTo(x2 - unitSize, y1 + unitSize));
    path.getElements().add(new javafx.scene.shape.MoveTo(x2, y1 - unitSize));
    path.getElements().add(new javafx.scene.shape.LineTo(x2, y1 + unitSize));
    pen.styleShape(path);
    return path;
  }

  private static Path createVerticalArrow( double y1, double x1, double y2, Pen pen, double size)
  {
    // Mirrors createHorizontalArrow with x and y swapped; heads open toward larger y at the start
    // and smaller y at the end, which assumes y2 > y1.
    final double unitSize = size / 2.0;
    Path path = new Path();
    path.getElements().add(new javafx.scene.shape.MoveTo( x1 - unitSize, y1));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 + unitSize, y1));

    path.getElements().add(new javafx.scene.shape.MoveTo( x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 - unitSize, y1 + unitSize));

    path.getElements().add(new javafx.scene.shape.MoveTo( x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 + unitSize, y1 + unitSize));

    path.getElements().add(new javafx.scene.shape.MoveTo( x1, y1));
    path.getElements().add(new javafx.scene.shape.LineTo( x1, y2));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 - unitSize, y2 - unitSize));
    path.getElements().add(new javafx.scene.shape.MoveTo( x1, y2));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 + unitSize, y2 - unitSize));
    path.getElements().add(new javafx.scene.shape.MoveTo( x1 - unitSize, y2));
    path.getElements().add(new javafx.scene.shape.LineTo( x1 + unitSize, y2));
    pen.styleShape(path);
    return path;
  }

  private ResourceKey key;

  /**
   * Gets the optional resource key of this snap line template.
   * <p>This might be <code>null</code> if unset.</p>
   */
  protected final ResourceKey getKey() {
    return this.key;
  }

  /**
   * Sets the optional resource key of this snap line template.
   */
  protected final void setKey(ResourceKey value) {
    this.key = value;
  }

  /**
   * Default extent of 10 passed as the size to the cross and arrow factories by subclasses.
   */
  private double templateSize = 10.0;

  /**
   * Gets the size used for this template.
   */
  public final double getTemplateSize() {
    return this.templateSize;
  }

  /**
   * Sets the size used for this template.
   */
  public final void setTemplateSize(double value) {
    this.templateSize = value;
  }

  /**
   * Source and target start at the origin rather than null, so geometry code can read them before
   * updateValues assigns real points.
   */
  private PointD sourcePoint = PointD.getOrigin();

  /**
   * Gets the source point of the snap line.
   */
  protected final PointD getSourcePoint() {
    return this.sourcePoint;
  }

  /**
   * Sets the source point of the snap line.
   */
  protected final void setSourcePoint(PointD value) {
    this.sourcePoint = value;
  }

  private PointD targetPoint = PointD.getOrigin();

  /**
   * Gets the end point of the snap line.
   */
  protected final PointD getTargetPoint() {
    return this.targetPoint;
  }

  /**
   * Sets the end point of the snap line.
   */
  protected final void setTargetPoint(PointD value) {
    this.targetPoint = value;
  }
}
