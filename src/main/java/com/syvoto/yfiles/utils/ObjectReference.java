package com.syvoto.yfiles.utils;

/**
 * Holds a value, so that a method can hand a value back through a parameter.
 * @param <T> the type of the value.
 */
public final class ObjectReference<T> {
  /**
   * The value held.
   */
  public T value;

  /**
   * Creates a reference holding <code>null</code>.
   */
  public ObjectReference() {
  }

  /**
   * Creates a reference holding the given value.
   * @param value the value
   */
  public ObjectReference(T value) {
    this.value = value;
  }
}
