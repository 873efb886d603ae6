/*
 * Pairs two objects into one value that compares and hashes by both parts in order, null parts
 * included, so a pair can serve as a key in hash-based collections.
 */
package com.syvoto.yfiles.algorithms;

/**
 * An immutable pair of objects. Two tuples are equal if their parts are equal.
 */
public final class Tuple {
  public final Object o1;
  public final Object o2;

  private Tuple(final Object o1, final Object o2) {
    this.o1 = o1;
    this.o2 = o2;
  }

  public static Tuple create(final Object o1, final Object o2) {
    return new Tuple(o1, o2);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Tuple)) {
      return false;
    }
    final Tuple t = (Tuple) o;
    return (o1 == null ? t.o1 == null : o1.equals(t.o1)) && (o2 == null ? t.o2 == null : o2.equals(t.o2));
  }

  @Override
  public int hashCode() {
    // A null part counts as 0, so (null, null) hashes to 0 and (a, null) to 31 times the hash of
    // a.
    return (o1 == null ? 0 : o1.hashCode()) * 31 + (o2 == null ? 0 : o2.hashCode());
  }

  @Override
  public String toString() {
    return "(" + o1 + ", " + o2 + ")";
  }
}
