/*
 * Describes one snap guide: an orientation, a snap type, a reference point, a tag, a weight, a
 * resource key for its look, and an extent given by from and to. Everything except the extent is
 * fixed at construction. For a vertical line, from and to hold y values; for any other orientation
 * they hold x values, as the first constructor shows. The public resource-key constants are
 * ready-made values for the key argument. The reference point is cloned when it comes in and again
 * each time it is read.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Represents a line along which a moved item can be snapped.
 */
@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = false)
public class SnapLine {
  /**
   * The first constructor reads this to choose which axis from and to measure. The check uses
   * equals, so a null orientation counts as not vertical.
   */
  private final SnapLineOrientation orientation;
  private final SnapLineSnapType snapType;
  /**
   * Holds the clone made in the constructor. It is never returned directly; getCoordinates clones
   * it again.
   */
  private final PointD coordinates;
  private final Object tag;
  /**
   * Stored as given, with no range check. This class only returns it and never uses it in its own
   * logic.
   */
  private final double weight;
  /**
   * The key passed to the constructor, returned unchanged by getResourceKey. It may be one of the
   * constants below or any other key.
   */
  private final ResourceKey resourceKey;

  /**
   * Each of these constants pairs SnapLine.class with its own name string, so they differ only by
   * that name. All of them are created once, when the class loads.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_LINE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                      "SnapLineFixedLineKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey GRID_LINE_FIXED_LINE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                      "GridLineFixedLineKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_VARIABLE_LINE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                         "SnapLineVariableLineKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_BLANK_VARIABLE_LINE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                               "SnapLineBlankVariableLineKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                                  "SnapLineExtendedVariableLineKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_DISTANCE_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                          "SnapLineFixedDistanceKey");
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                                 "SnapLineCenterBetweenBoundsKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                                   "SnapLineCenterBetweenCentersKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY = new ComponentResourceKey(SnapLine.class,
                                                                     "SnapLineEqualDistanceBetweenBoundsKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY = new ComponentResourceKey(SnapLine.class,
                                                                      "SnapLineEqualDistanceBetweenCentersKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_WIDTH_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                        "SnapLineEqualWidthKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_HEIGHT_KEY = new ComponentResourceKey(SnapLine.class,
                                                                                         "SnapLineEqualHeightKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_TO_GRID_KEY = new ComponentResourceKey(SnapLine.class, "SnapToGridKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_PEN_KEY = new ComponentResourceKey(SnapLine.class, "SnapLinePenKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_COLOR_KEY = new ComponentResourceKey(SnapLine.class, "SnapLineColorKey");

  /**
   * Unlike the other fields, from and to are not final and can change through their setters after
   * construction. Nothing keeps from below to.
   */
  private double from;
  private double to;

  /**
   * Creates a snap line that extends 1000 units to both sides of the reference point.
   * @param orientation The orientation of the line
   * @param snapType The type of snapping for this line
   * @param key Resource key to configure the look of this snap line in the canvas
   * @param coordinates The coordinates reference point
   * @param tag An additional data tag
   * @param weight The weight of this snap line
   */
  public SnapLine(SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey key, PointD coordinates,
                  Object tag, double weight) {
    this.orientation = orientation;
    this.snapType = snapType;
    this.resourceKey = key;
    // Calling clone dereferences coordinates, so a null point makes the constructor throw
    // NullPointerException.
    this.coordinates = coordinates.clone();
    this.tag = tag;
    this.weight = weight;

    // Only VERTICAL takes this branch; HORIZONTAL and a null orientation both fall to the else
    // branch and get an x extent. Example: for the point (50, 200), a vertical line gets from -800
    // and to 1200, while a horizontal line gets from -950 and to 1050.
    if ((SnapLineOrientation.VERTICAL.equals(orientation))) {
      this.setFrom(coordinates.y - 1000);
      this.setTo(coordinates.y + 1000);
    } else {
      this.setFrom(coordinates.x - 1000);
      this.setTo(coordinates.x + 1000);
    }
  }

  /**
   * Creates a snap line with the given extent.
   * @param orientation The orientation of the line
   * @param snapType The type of snapping for this line
   * @param key Resource key to configure the look of this snap line in the canvas
   * @param coordinates The coordinates reference point
   * @param from The start of the line (geometric)
   * @param to The end of the line (geometric)
   * @param tag An additional data tag
   * @param weight The weight of this snap line
   */
  public SnapLine(SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey key, PointD coordinates,
                  double from, double to, Object tag, double weight) {
    this.orientation = orientation;
    this.snapType = snapType;
    this.resourceKey = key;
    this.coordinates = coordinates.clone();
    this.tag = tag;
    // The order of these two calls does not matter, since both setters only assign. Unlike the
    // first constructor, this one takes the extent as given, without reference to coordinates or
    // orientation.
    this.setTo(to);
    this.setFrom(from);
    this.weight = weight;
  }

  /**
   * Gets the orientation of this snap line.
   */
  public final SnapLineOrientation getOrientation() {
    return orientation;
  }

  /**
   * Gets the type of snapping for this line.
   */
  public final SnapLineSnapType getSnapType() {
    return snapType;
  }

  /**
   * Gets a copy of the coordinates reference point.
   */
  public final PointD getCoordinates() {
    // Returns the result of clone on every call rather than the stored field itself.
    return coordinates.clone();
  }

  /**
   * Returns the additional data tag.
   */
  public final Object getTag() {
    return tag;
  }

  /**
   * Gets the weight of this snap line.
   */
  public final double getWeight() {
    return weight;
  }

  /**
   * Returns the start of the line (geometric).
   */
  public final double getFrom() {
    return from;
  }

  /**
   * Public and final, so any holder of the line can move its start after construction. The value
   * is stored without any check.
   */
  public final void setFrom(double from) {
    this.from = from;
  }

  /**
   * Returns the end of the line (geometric).
   */
  public final double getTo() {
    return to;
  }

  /**
   * Works like setFrom: a plain assignment with no check against from.
   */
  public final void setTo(double to) {
    this.to = to;
  }

  /**
   * Returns the resource key to configure the look of this snap line in the canvas.
   */
  public final ResourceKey getResourceKey() {
    return resourceKey;
  }
}
