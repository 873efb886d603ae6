package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * A snap line along an edge segment. Besides its end points it holds the points where the segment's
 * source and target are marked; a marker may be <code>null</code>, and then the line's start or end
 * point is shown instead.
 */
public class EdgeSegmentSnapLine extends SnapLine {
  private final PointD sourceMarker;
  private final PointD targetMarker;

  public EdgeSegmentSnapLine(SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, PointD from, PointD to, PointD sourceMarker, PointD targetMarker, Object tag, double weight) {
    super(snapType, resourceKey, coordinates, from, to, tag, weight);
    this.sourceMarker = sourceMarker;
    this.targetMarker = targetMarker;
  }

  /**
   * Gets the point that marks the source of the segment, or <code>null</code>.
   */
  public final PointD getSourceMarker() {
    return sourceMarker;
  }

  /**
   * Gets the point that marks the target of the segment, or <code>null</code>.
   */
  public final PointD getTargetMarker() {
    return targetMarker;
  }
}
