package com.syvoto.yfiles.utils;

import java.util.Objects;

/**
 * An immutable pair of values. Two tuples are equal if both of their values are equal.
 * @param <T1> the type of the first value
 * @param <T2> the type of the second value
 */
public final class Tuple<T1, T2> {
  private final T1 item1;
  private final T2 item2;

  private Tuple(T1 item1, T2 item2) {
    this.item1 = item1;
    this.item2 = item2;
  }

  /**
   * Creates a tuple of the two values.
   * @param item1 the first value
   * @param item2 the second value
   * @return the tuple
   */
  public static <T1, T2> Tuple<T1, T2> create(T1 item1, T2 item2) {
    return new Tuple<T1, T2>(item1, item2);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Tuple)) {
      return false;
    }
    Tuple<?, ?> other = (Tuple<?, ?>) obj;
    return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(item1) * 397 ^ Objects.hashCode(item2);
  }

  @Override
  public String toString() {
    return "(" + item1 + ", " + item2 + ")";
  }
}
