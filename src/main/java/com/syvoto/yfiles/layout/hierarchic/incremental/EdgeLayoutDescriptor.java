/*
 * Per-edge settings read during coordinate assignment and routing: the routing style, the minimum
 * distance to other edges, the minimum lengths of the first and last segments and of octilinear
 * segments. The defaults are orthogonal routing, distance 10, first and last segment 10 and
 * octilinear segment 20.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Edge based properties for routing and coordinate assigning.
 */
public class EdgeLayoutDescriptor {
  private RoutingStyle routingStyle = new RoutingStyle(EdgeRoutingStyle.ORTHOGONAL);
  private double minimumDistance = 10.0d;
  private double minimumFirstSegmentLength = 10.0d;
  private double minimumLastSegmentLength = 10.0d;
  private double minOctilinearSegmentLength = 20.0d;

  public EdgeLayoutDescriptor() {
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(RoutingStyle routingStyle) {
    if (routingStyle == null) {
      throw new IllegalArgumentException("null");
    }
    this.routingStyle = routingStyle;
  }

  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  public double getMinimumDistance() {
    return minimumDistance;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public double getMinOctilinearSegmentLength() {
    return minOctilinearSegmentLength;
  }
}
