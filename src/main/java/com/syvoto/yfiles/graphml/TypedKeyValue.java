/*
 * Holds a key and a value together with their declared types. The two-argument constructor types
 * the key as String and the value as Object.
 */
package com.syvoto.yfiles.graphml;

class TypedKeyValue {
  private final Object key;
  private final Object value;
  private final Class keyType;
  private Class valueType;

  public TypedKeyValue(String key, Object value) {
    this(key, String.class, value, Object.class);
  }

  public TypedKeyValue(Object key, Class keyType, Object value, Class valueType) {
    this.key = key;
    this.keyType = keyType;
    this.valueType = valueType;
    this.value = value;
  }

  public final Object getValue() {
    return value;
  }

  public final Class getValueType() {
    return valueType;
  }

  public final Object getKey() {
    return key;
  }

  public final Class getKeyType() {
    return keyType;
  }
}
