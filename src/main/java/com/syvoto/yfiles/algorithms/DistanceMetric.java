/*
 * The measures of distance between points that clustering can use.
 */
package com.syvoto.yfiles.algorithms;

public enum DistanceMetric {

  EUCLIDEAN(0),
  EUCLIDEAN_SQUARED(1),
  MANHATTAN(2),
  CHEBYCHEV(3);

  public final int value;

  private DistanceMetric(int value) {
    this.value = value;
  }

  public int value() { return value; }

  /**
   * Matches on value, not ordinal(); an unknown value throws IllegalArgumentException.
   */
  static public final DistanceMetric fromOrdinal(int ordinal) {
    for (DistanceMetric metric : values()) {
      if (ordinal == metric.value) {
        return metric;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
