package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.scene.shape.Line;
import javafx.scene.shape.Path;

/**
 * A shape that represents the result of a snapping line snap context.
 */
@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = false)
class FixedDistanceSnapResultVisual extends SnapIndicatorBase {
  private PointD sourceLineFrom = new PointD();

  /**
   * Gets the start of the line segment of the source.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getSourceLineFrom() {
    return sourceLineFrom;
  }

  /**
   * Sets the start of the line segment of the source.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setSourceLineFrom(PointD value) {
    sourceLineFrom = value;
  }

  private PointD sourceLineTo = PointD.ORIGIN;

  /**
   * Gets the end of the line segment of the source.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getSourceLineTo() {
    return sourceLineTo;
  }

  /**
   * Sets the end of the line segment of the source.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setSourceLineTo(PointD value) {
    sourceLineTo = value;
  }

  private PointD sourcePoint = new PointD();

  /**
   * Gets the source position of the layout.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getSourcePoint() {
    return sourcePoint;
  }

  /**
   * Sets the source position of the layout.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setSourcePoint(PointD value) {
    sourcePoint = value;
  }

  private PointD targetLineFrom = new PointD();

  /**
   * Gets the start of the line segment of the target.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getTargetLineFrom() {
    return targetLineFrom;
  }

  /**
   * Sets the start of the line segment of the target.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setTargetLineFrom(PointD value) {
    targetLineFrom = value;
  }

  private PointD targetLineTo = new PointD();

  /**
   * Gets the end of the line segment of the target.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getTargetLineTo() {
    return targetLineTo;
  }

  /**
   * Sets the end of the line segment of the target.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setTargetLineTo(PointD value) {
    targetLineTo = value;
  }

  private PointD targetPoint = new PointD();

  /**
   * Gets the target position of the layout.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getTargetPoint() {
    return targetPoint;
  }

  /**
   * Sets the target position of the layout.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setTargetPoint(PointD value) {
    targetPoint = value;
  }

  private PointD distanceIndicatorFrom = new PointD();

  /**
   * Gets the start of the distance indicator.
   * @return The current value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final PointD getDistanceIndicatorFrom() {
    return distanceIndicatorFrom;
  }

  /**
   * Sets the start of the distance indicator.
   * @param value The new value
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  protected final void setDistanceIndicatorFrom(PointD value) {
    distanceIndicatorFrom = value;
  }

  private PointD distanceIndicatorTo = new PointD();

  /**
   * Gets the end of the distance indicator.
   * @return The current value
   */
  protected final PointD getDistanceIndicatorTo() {
    return distanceIndicatorTo;
  }

  /**
   * Sets the end of the distance indicator.
   * @param value The new value
   */
  protected final void setDistanceIndicatorTo(PointD value) {
    distanceIndicatorTo = value;
  }

  /**
   * Adapts the shape of the visual indicator for a new snap result.
   */
  @Override
  public void updateValues(IRenderContext context, SnapResult snapResult)
  {
    // Any result that is not a SnapLineResult leaves the previous values and children untouched,
    // so an old indicator can stay visible.
    SnapLineResult result = snapResult instanceof SnapLineResult ? (SnapLineResult) snapResult : null;
    if (result == null) {
      return;
    }
    SnapLine snapLine = result.getSnapLine();
    OrthogonalSnapLine sl = snapLine instanceof OrthogonalSnapLine ? (OrthogonalSnapLine) snapLine : null;

    // Only orthogonal snap lines carry the orientation and From/To range used below; other snap
    // lines return before anything is changed.
    if (sl == null) {
      return;
    }

    // Stays at 0,0 when the orthogonal line is neither node based nor point based, and then the
    // resource key is not updated either.
    double x1 = 0, y1 = 0;

    if (sl instanceof NodeBasedSnapLine) {
      NodeBasedSnapLine nsl = (NodeBasedSnapLine) sl;
      setResourceKey(nsl.getResourceKey());
      IRectangle layout = nsl.getNode().getLayout();
      // Snap type values 1, 2, 4 and 8 pick one fixed border center of the reference node's
      // layout.
      switch (nsl.getSnapType().value()) {
        case 1:
          // center of the bottom border
          x1 = layout.getX() + layout.getWidth() / 2;
          y1 = layout.getY() + layout.getHeight();
          break;
        case 2:
          // center of the top border
          x1 = layout.getX() + layout.getWidth() / 2;
          y1 = layout.getY();
          break;
        case 4:
          // center of the right border
          x1 = layout.getX() + layout.getWidth();
          y1 = layout.getY() + layout.getHeight() / 2;
          break;
        case 8:
          // center of the left border
          x1 = layout.getX();
          y1 = layout.getY() + layout.getHeight() / 2;
          break;
        default:
          // For other snap types the border is chosen by which side of the node's center the
          // snapped location lies on. For a node at y 0 with height 40 and a location at y 10, y1
          // is the top border at 0.
          if (nsl.getOrientation() == SnapLineOrientation.HORIZONTAL) {
            x1 = layout.getX() + layout.getWidth() / 2;
            y1 = result.getLocation().y < layout.getCenter().y ? layout.getY() : layout.getY() + layout.getHeight();
          }
          else {
            x1 = result.getLocation().x < layout.getCenter().x ? layout.getX() : layout.getX() + layout.getWidth();
            y1 = layout.getY() + layout.getHeight() / 2;
          }
          break;
      }
    } else if (sl instanceof PointBasedSnapLine) {
      PointBasedSnapLine psl = (PointBasedSnapLine) sl;
      setResourceKey(psl.getResourceKey());
      x1 = psl.getPoint().getX();
      y1 = psl.getPoint().getY();
    }

    double x2 = 0;
    double y2 = 0;
    Object item = result.getItem();
    if (item instanceof INode) {
      INode node = (INode) item;
      // For a node being moved, the target point lies midway along the overlap of the snap line's
      // From..To range and the node's extent. For a line from x 0 to 100 and a node from x 60 to
      // 160, x2 is 80.
      switch (sl.getSnapType().value()) {
        case 1:
        case 2:
          double xmax = Math.max(sl.getFrom().x, node.getLayout().getX());
          double xmin = Math.min(sl.getTo().x, node.getLayout().getX() + node.getLayout().getWidth());
          x2 = (xmax + xmin) / 2;
          y2 = result.getLocation().y;
          break;
        case 4:
        case 8:
          // The names are swapped, but min holds the larger start and max the smaller end, so y2
          // is still the middle of the overlap.
          double min = Math.max(sl.getFrom().y, node.getLayout().getY());
          double max = Math.min(sl.getTo().y, node.getLayout().getY() + node.getLayout().getHeight());
          x2 = result.getLocation().x;
          y2 = (min + max) / 2;
          break;
        default:
          x2 = result.getLocation().x;
          y2 = result.getLocation().y;
          break;
      }
    }
    else {
      x2 = result.getLocation().x;
      y2 = result.getLocation().y;
    }
    // A horizontal line takes the distance indicator at x2, running between y1 and y2. A vertical
    // line takes it at x1, running between x2 and the target, so the two guide lines stay parallel
    // to the snap line.
    if (sl.getOrientation() == SnapLineOrientation.HORIZONTAL) {
      setSourceLineFrom(toViewPoint(context, x1, y1));
      setSourceLineTo(toViewPoint(context, x2, y1));
      setTargetLineFrom(toViewPoint(context, x1, y2));
      setTargetLineTo(toViewPoint(context, x2, y2));
      setDistanceIndicatorFrom(toViewPoint(context, x2, y1));
      setDistanceIndicatorTo(toViewPoint(context, x2, y2));
    }
    else {
      setSourceLineFrom(toViewPoint(context, x1, y1));
      setSourceLineTo(toViewPoint(context, x1, y2));
      setTargetLineFrom(toViewPoint(context, x2, y1));
      setTargetLineTo(toViewPoint(context, x2, y2));
      setDistanceIndicatorFrom(toViewPoint(context, x1, y2));
      setDistanceIndicatorTo(toViewPoint(context, x2, y2));
    }
    setSourcePoint(toViewPoint(context, x1, y1));
    setTargetPoint(toViewPoint(context, x2, y2));
    // Children are rebuilt on every update. Without clearing, shapes from earlier results would
    // pile up.
    getChildren().clear();
    addFixedDistanceShapes(context);
  }

  private ResourceKey resourceKey;

  /**
   * Gets the resource key of the snap line that this shape represents.
   * @return The current value
   */
  protected final ResourceKey getResourceKey() {
    return resourceKey;
  }

  private void setResourceKey(ResourceKey value) {
    resourceKey = value;
  }

  private void addFixedDistanceShapes(IRenderContext context) {
    // Compares by reference, so only the shared fixed distance key itself draws shapes. For any
    // other key the indicator stays empty.
    if (getResourceKey() == SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY) {
      Pen pen = resolvePen(context);

      Line l1 = createLine(pen, getSourceLineFrom(), getSourceLineTo());
      Path g1 = createGuide(getDistanceIndicatorFrom(), getDistanceIndicatorTo(),
                                                        pen, getLength());
      Path c1 = createCross(pen, getSourcePoint(), getLength());

      // Each shape is styled by the pen and then gets the "fixed-distance" style class next to the
      // base class name, so CSS can target these shapes apart from other snap indicators.
      pen.styleShape(l1);
      pen.styleShape(g1);
      pen.styleShape(c1);

      l1.getStyleClass().addAll(getStyleClassName(), "fixed-distance");
      g1.getStyleClass().addAll(getStyleClassName(), "fixed-distance");
      c1.getStyleClass().addAll(getStyleClassName(), "fixed-distance");

      getChildren().addAll(l1, g1, c1);
    }
  }
}
