package com.syvoto.yfiles.layout.router;

/**
 * A channel: a rectangular strip in which edge segments run side by side. The lower and upper
 * coordinates bound the strip across its direction, the min and max coordinates along it; a
 * vertical channel runs along the y-axis.
 */
class ChannelBase {
  private final double lowerCoordinate;
  private final double upperCoordinate;
  private final double minCoordinate;
  private final double maxCoordinate;
  protected boolean vertical;

  ChannelBase(double lower, double upper, double min, double max, boolean vertical) {
    this.lowerCoordinate = lower;
    this.upperCoordinate = upper;
    this.minCoordinate = min;
    this.maxCoordinate = max;
    this.vertical = vertical;
  }

  public double getLowerCoordinate() {
    return lowerCoordinate;
  }

  public double getUpperCoordinate() {
    return upperCoordinate;
  }

  public double getMinCoordinate() {
    return minCoordinate;
  }

  public double getMaxCoordinate() {
    return maxCoordinate;
  }
}
