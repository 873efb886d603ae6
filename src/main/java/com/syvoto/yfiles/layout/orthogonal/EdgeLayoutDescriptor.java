package com.syvoto.yfiles.layout.orthogonal;

/**
 * Settings of the orthogonal layout for the route of one edge: the least lengths of its first and
 * last segment and of its other segments.
 * <p>
 * The static switches are read by the loops of this package, which are cut short where they test
 * a switch that is set. Both are off unless set.
 */
public class EdgeLayoutDescriptor {

  public static boolean loggingEnabled;
  public static boolean guard;

  private double minimumFirstSegmentLength = 15;
  private double minimumLastSegmentLength = 15;
  private double minimumSegmentLength = 15;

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

  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  public void setMinimumSegmentLength(double length) {
    this.minimumSegmentLength = length;
  }
}
