/*
 * Immutable pair usable as a value key: equality and hashing compare both parts through equals,
 * and null matches only null.
 */
package com.syvoto.yfiles.support;

/**
 * A pair of values; two tuples are equal when their values are.
 */
public final class Tuple
{
  public final Object o1;
  public final Object o2;

  private Tuple(Object o1, Object o2) {
    this.o1 = o1;
    this.o2 = o2;
  }

  public static Tuple create(Object o1, Object o2) {
    return new Tuple(o1, o2);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Tuple)) {
      return false;
    }
    Tuple other = (Tuple) obj;
    return (this.o1 == null ? other.o1 == null : this.o1.equals(other.o1))
        && (this.o2 == null ? other.o2 == null : this.o2.equals(other.o2));
  }

  @Override
  public int hashCode() {
    // Parts combine as h1*31+h2, with null counted as 0, so (null, x) hashes to x's own hash.
    return (this.o1 == null ? 0 : this.o1.hashCode()) * 31 + (this.o2 == null ? 0 : this.o2.hashCode());
  }
}
