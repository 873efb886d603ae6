package com.syvoto.util;

/**
 * Base class of value types: they are copied rather than shared where a value must not change with its
 * source.
 * @param <T> the concrete type.
 */
public abstract class AbstractStruct<T extends AbstractStruct<T>> implements Cloneable {
  /**
   * Returns a shallow copy of this value; subclasses copy mutable fields deeper.
   */
  @Override
  @SuppressWarnings("unchecked")
  public T clone() {
    try {
      return (T) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
