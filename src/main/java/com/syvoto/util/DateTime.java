package com.syvoto.util;

/**
 * A point in time, held in milliseconds since the epoch.
 */
public final class DateTime extends AbstractStruct<DateTime> implements Comparable<DateTime> {
  private final long milliseconds;

  private DateTime(long milliseconds) {
    this.milliseconds = milliseconds;
  }

  /**
   * Gets the current time.
   */
  public static DateTime getNow() {
    return new DateTime(System.currentTimeMillis());
  }

  /**
   * Returns the time that lies the given span before this one.
   */
  public DateTime subtract(TimeSpan span) {
    return new DateTime(milliseconds - Math.round(span.getTotalMilliseconds()));
  }

  /**
   * Returns the span from the given time to this one.
   */
  public TimeSpan subtract(DateTime other) {
    return TimeSpan.fromMilliseconds(milliseconds - other.milliseconds);
  }

  @Override
  public int compareTo(DateTime other) {
    return Long.compare(milliseconds, other.milliseconds);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof DateTime && ((DateTime) obj).milliseconds == milliseconds;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(milliseconds);
  }
}
