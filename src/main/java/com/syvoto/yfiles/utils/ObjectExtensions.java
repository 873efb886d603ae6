package com.syvoto.yfiles.utils;

/**
 * Helpers for objects.
 */
@Deprecated
@Internal
public final class ObjectExtensions {
  private ObjectExtensions() {
  }

  /**
   * Checks whether the two references denote the same object.
   * @param o1 the first reference
   * @param o2 the second reference
   * @return <code>true</code> if both are the same object or both are <code>null</code>
   */
  public static boolean referenceEquals(Object o1, Object o2) {
    return o1 == o2;
  }
}
