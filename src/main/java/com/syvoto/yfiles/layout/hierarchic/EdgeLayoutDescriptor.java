package com.syvoto.yfiles.layout.hierarchic;

/**
 * Edge based properties for routing and coordinate assigning, under the newer name.
 */
public class EdgeLayoutDescriptor extends com.syvoto.yfiles.layout.hierarchic.incremental.EdgeLayoutDescriptor {
  public EdgeLayoutDescriptor() {
  }

  /**
   * Returns the minimum length of the diagonal segments of octilinear routes.
   */
  public double getMinimumOctilinearSegmentLength() {
    return getMinOctilinearSegmentLength();
  }
}
