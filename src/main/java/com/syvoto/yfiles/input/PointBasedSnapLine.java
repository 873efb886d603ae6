/*
 * Snap line that also keeps the point it was built from, passing all line data unchanged to
 * SnapLine.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * A snap line based on a point.
 */
public class PointBasedSnapLine extends SnapLine {
  /**
   * Stored as given rather than copied, so a mutable point seen through getPoint reflects later
   * changes to it.
   */
  private final IPoint location;

  /**
   * Creates a new snap line for the given point.
   * @param location The point this snap line is based on.
   * @param orientation The orientation of the snap line.
   * @param snapType The snap type of the snap line.
   */
  public PointBasedSnapLine(IPoint location, SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey resultingPort, PointD coordinates, Object priority, double editorSnapBias) {
    super(orientation, snapType, resultingPort, coordinates, priority, editorSnapBias);
    this.location = location;
  }

  /**
   * Creates a new snap line for the given point.
   * @param location The point this snap line is based on.
   * @param orientation The orientation of the snap line.
   * @param snapType The snap type of the snap line.
   */
  public PointBasedSnapLine(IPoint location, SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey resultingPort, PointD coordinates, double minimum, double maximum, Object priority, double editorSnapBias) {
    // Same as the other constructor, except that minimum and maximum are also handed to SnapLine.
    super(orientation, snapType, resultingPort, coordinates, minimum, maximum, priority, editorSnapBias);
    this.location = location;
  }

  /**
   * Gets the point this snap line is based on.
   * @return The point this snap line is based on.
   */
  public final IPoint getPoint() {
    // Returns the stored reference itself, which is null if null was passed in.
    return this.location;
  }
}
