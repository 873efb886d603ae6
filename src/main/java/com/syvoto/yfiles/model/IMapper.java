package com.syvoto.yfiles.model;

/**
 * Associates values with keys.
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public interface IMapper<K, V>
{
  /**
   * Gets the value that is associated with the given key.
   * @param key The key.
   * @return The value for the key.
   */
  V getItem(K key);

  /**
   * Associates the given value with the given key.
   * @param key The key.
   * @param value The value.
   */
  void setItem(K key, V value);

  /**
   * Removes the association of the given key.
   * @param key The key.
   */
  void removeValue(K key);
}
