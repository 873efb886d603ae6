package com.syvoto.yfiles.layout.seriesparallel;

/**
 * Describes how the series-parallel layout routes one edge: the minimum lengths of the first and
 * the last segment, that is, how far the edge runs straight out of its source and into its target
 * before it bends.
 */
public class EdgeLayoutDescriptor {
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 10;

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  /**
   * Returns a new descriptor with the same settings.
   */
  public EdgeLayoutDescriptor createCopy() {
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    return copy;
  }
}
