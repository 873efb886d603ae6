package com.syvoto.util;

/**
 * Helpers for objects.
 */
public final class ObjectExtensions {
  private ObjectExtensions() {
  }

  /**
   * Returns the object as the given type, or <code>null</code> if it is not an instance of it.
   */
  public static <T> T as(Class<T> type, Object o) {
    return type.isInstance(o) ? type.cast(o) : null;
  }

  /**
   * Returns whether the objects are equal; two <code>null</code> objects are equal.
   */
  public static boolean equals(Object o1, Object o2) {
    return o1 == o2 || (o1 != null && o1.equals(o2));
  }

  /**
   * Returns whether both are the same object.
   */
  public static boolean referenceEquals(Object o1, Object o2) {
    return o1 == o2;
  }
}
