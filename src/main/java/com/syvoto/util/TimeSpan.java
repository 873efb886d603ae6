/*
 * Holds a length of time as a double count of milliseconds; the factories scale seconds and days
 * into that unit, and ordering, equality, hashing and text all work on that same millisecond
 * value.
 */
package com.syvoto.util;

/**
 * A length of time, held in milliseconds.
 */
public final class TimeSpan extends AbstractStruct<TimeSpan> implements Comparable<TimeSpan> {
  private static final double MILLIS_PER_SECOND = 1000;
  /**
   * 24 × 60 × 60 × 1000 gives 86,400,000 ms, so fromDays(1.5) holds 129,600,000.
   */
  private static final double MILLIS_PER_DAY = 24 * 60 * 60 * MILLIS_PER_SECOND;

  private final double milliseconds;

  private TimeSpan(double milliseconds) {
    this.milliseconds = milliseconds;
  }

  public static TimeSpan fromMilliseconds(double milliseconds) {
    return new TimeSpan(milliseconds);
  }

  public static TimeSpan fromSeconds(double seconds) {
    return new TimeSpan(seconds * MILLIS_PER_SECOND);
  }

  public static TimeSpan fromDays(double days) {
    return new TimeSpan(days * MILLIS_PER_DAY);
  }

  /**
   * Gets the length of this time span in milliseconds, fractions included.
   */
  public double getTotalMilliseconds() {
    return milliseconds;
  }

  @Override
  public int compareTo(TimeSpan other) {
    return Double.compare(milliseconds, other.milliseconds);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TimeSpan && ((TimeSpan) obj).milliseconds == milliseconds;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(milliseconds);
  }

  @Override
  public String toString() {
    // fromSeconds(2) prints as "2000.0 ms", since the double is appended as it is.
    return milliseconds + " ms";
  }
}
