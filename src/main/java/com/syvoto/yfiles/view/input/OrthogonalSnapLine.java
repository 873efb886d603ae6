package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * A snap line that runs horizontally or vertically through its coordinates. Its extent is given by
 * a minimum and a maximum along its own direction: x values for a horizontal line, y values for a
 * vertical one.
 */
public class OrthogonalSnapLine extends SnapLine {
  private final SnapLineOrientation orientation;

  /**
   * Creates a line through the given coordinates that reaches from <code>from</code> to <code>to</code>
   * along its direction. A horizontal line through (50, 200) from 0 to 100 ends at (0, 200) and
   * (100, 200).
   * @param orientation whether the line runs horizontally or vertically
   * @param snapType the kind of snapping the line offers
   * @param resourceKey the key of the visual that shows the line
   * @param coordinates a point the line passes through
   * @param from the start of the line along its direction
   * @param to the end of the line along its direction
   * @param tag a tag that categorizes the line
   * @param weight the weight of the line
   */
  public OrthogonalSnapLine(SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, double from, double to, Object tag, double weight) {
    super(snapType, resourceKey, coordinates, endPoint(orientation, coordinates, from), endPoint(orientation, coordinates, to), tag, weight);
    this.orientation = orientation;
  }

  /**
   * Creates a line through the given coordinates that reaches 1000 along its direction to either
   * side of them. A horizontal line through (50, 200) reaches from x -950 to x 1050.
   * @param orientation whether the line runs horizontally or vertically
   * @param snapType the kind of snapping the line offers
   * @param resourceKey the key of the visual that shows the line
   * @param coordinates a point the line passes through
   * @param tag a tag that categorizes the line
   * @param weight the weight of the line
   */
  public OrthogonalSnapLine(SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, Object tag, double weight) {
    this(orientation, snapType, resourceKey, coordinates, position(orientation, coordinates) - 1000, position(orientation, coordinates) + 1000, tag, weight);
  }

  private static double position(SnapLineOrientation orientation, PointD coordinates) {
    return orientation == SnapLineOrientation.HORIZONTAL ? coordinates.x : coordinates.y;
  }

  private static PointD endPoint(SnapLineOrientation orientation, PointD coordinates, double position) {
    return orientation == SnapLineOrientation.HORIZONTAL ? new PointD(position, coordinates.y) : new PointD(coordinates.x, position);
  }

  /**
   * Gets whether the line runs horizontally or vertically.
   */
  public final SnapLineOrientation getOrientation() {
    return orientation;
  }

  /**
   * Gets the start of the line along its direction, read from its {@link #getFrom() from} point.
   */
  public final double getMinimum() {
    return orientation == SnapLineOrientation.HORIZONTAL ? getFrom().x : getFrom().y;
  }

  /**
   * Gets the end of the line along its direction, read from its {@link #getTo() to} point.
   */
  public final double getMaximum() {
    return orientation == SnapLineOrientation.HORIZONTAL ? getTo().x : getTo().y;
  }

  /**
   * Gets the start of the range in which the line snaps; the same as {@link #getMinimum()}.
   */
  public final double getRangeStart() {
    return getMinimum();
  }

  /**
   * Gets the end of the range in which the line snaps; the same as {@link #getMaximum()}.
   */
  public final double getRangeEnd() {
    return getMaximum();
  }

  /**
   * Gets the start of the range in which the line snaps, under the name the node snap results read it by.
   */
  public final double coordinates() {
    return getRangeStart();
  }

  /**
   * Gets the end of the range in which the line snaps, under the name the node snap results read it by.
   */
  public final double resourceKey() {
    return getRangeEnd();
  }

  /**
   * Gets the start of the drawn line along its direction; the same as {@link #getMinimum()}.
   */
  public final double getLineStart() {
    return getMinimum();
  }

  /**
   * Gets the end of the drawn line along its direction; the same as {@link #getMaximum()}.
   */
  public final double getLineEnd() {
    return getMaximum();
  }
}
