package com.syvoto.yfiles.utils;

import java.time.Duration;

/**
 * Extensions for {@link Duration} that support comparison and subtraction operations.
 *
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public final class DurationExtensions {
  private DurationExtensions() {}

  /**
   * Checks if this duration is greater than the specified duration.
   * @param left this duration
   * @param right the duration to compare to
   * @return true if this duration is greater than, false otherwise.
   */
  public static boolean greaterThan(java.time.Duration left, java.time.Duration right) {
    // compareTo orders by seconds then nanos, so PT1S is greater than PT0.999S.
    return left.compareTo(right)>0;
  }

  /**
   * Checks if this duration is greater or equal to the specified duration.
   * @param left this duration
   * @param right the duration to compare to
   * @return true if this duration is greater than or equal to, false otherwise.
   */
  public static boolean greaterThanOrEqual(java.time.Duration left, java.time.Duration right) {
    return left.compareTo(right)>=0;
  }

  /**
   * Checks if this duration is less than the specified duration.
   * @param left this duration
   * @param right the duration to compare to
   * @return true if this duration is less than, false otherwise.
   */
  public static boolean lessThan(java.time.Duration left, java.time.Duration right) {
    return left.compareTo(right)<0;
  }

  /**
   * Checks if this duration is less than or equal to the specified duration.
   * @param left this duration
   * @param right the duration to compare to
   * @return true if this duration is less than or equal to, false otherwise.
   */
  public static boolean lessThanOrEqual(java.time.Duration left, java.time.Duration right) {
    return left.compareTo(right)<=0;
  }

  /**
   * Subtract the specified duration from this duration returning the duration.
   * @param left this duration
   * @param right the duration to subtract
   * @return the duration (left-right).
   */
  public static java.time.Duration minus(java.time.Duration left, java.time.Duration right) {
    // Duration is immutable; the result is a new instance and left is unchanged.
    return left.minus(right);
  }

  /**
   * Subtract the specified temporal from this temporal returning the duration.
   * @param left this temporal
   * @param right the temporal to subtract
   * @return the duration (left-right).
   */
  public static java.time.Duration minus(java.time.temporal.Temporal left, java.time.temporal.Temporal right) {
    // Argument order is swapped on purpose so the result reads left minus right; e.g. left 10:05,
    // right 10:00 gives five minutes, and a negative duration when left is earlier.
    return java.time.Duration.between(right, left);
  }
}
