/*
 * Holds an unchangeable pair of key and value classes describing a mapper; the factory and the
 * copy constructor both reduce to the two-class constructor.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Provides the key and value types of a mapper.
 */
public class MapperMetadata {
  /**
   * Creates the meta data information from the mapper's definition types.
   */
  public static <TKey,TValue> MapperMetadata create(Class<TKey> key, Class<TValue> value, IMapper<TKey,TValue> mapper) {
    // The mapper argument is not examined; only the two classes are stored.
    return new MapperMetadata(key, value);
  }
  
  protected MapperMetadata(MapperMetadata other) {
    // Copies only the two classes, so the result is a plain pair even when other is a subclass
    // instance.
    this(other.getKeyType(), other.getValueType());
  }

  private final Class keyType;
  private final Class valueType;
  /**
   * Creates the meta data information from the given key and value types.
   */
  public MapperMetadata(Class key, Class value) {
    keyType = key;
    valueType = value;
  }

  /**
   * The key type of the mapper.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Class getKeyType() {
    return keyType;
  }

  /**
   * The value type of the mapper.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Class getValueType() {
    return valueType;
  }
}
