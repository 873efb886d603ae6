package com.syvoto.util;

/**
 * Holds a value that a method can set for its caller, like an out or ref parameter.
 * @param <T> the type of the value.
 */
public final class ObjectReference<T> {
  /**
   * The value held.
   */
  public T value;

  public ObjectReference() {
  }

  public ObjectReference(T value) {
    this.value = value;
  }
}
