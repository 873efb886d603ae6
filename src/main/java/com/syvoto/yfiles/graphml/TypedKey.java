package com.syvoto.yfiles.graphml;

/**
 * A named key for a serialization or deserialization property, with the type of its values and
 * the value that holds while the property is not set. Keys are equal when their names are.
 * @param <T> the type of the values stored under this key
 */
public final class TypedKey<T> {
  private final Class<?> valueType;
  private final String name;
  private final T defaultValue;

  /**
   * Creates a key.
   * @param valueType the type of the values stored under this key
   * @param name the unique name of the key
   * @param defaultValue the value returned while nothing is stored under this key
   */
  public TypedKey(Class<?> valueType, String name, T defaultValue) {
    this.valueType = valueType;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  /**
   * Gets the type of the values stored under this key.
   * @return the value type
   */
  public Class<?> getValueType() {
    return valueType;
  }

  /**
   * Gets the name of this key.
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the value that holds while nothing is stored under this key.
   * @return the default value
   */
  public T getDefaultValue() {
    return defaultValue;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TypedKey && name.equals(((TypedKey<?>) obj).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
