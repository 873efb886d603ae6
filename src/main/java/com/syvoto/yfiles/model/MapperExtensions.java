package com.syvoto.yfiles.model;

/**
 * Helpers for {@link IMapper}.
 */
public final class MapperExtensions
{
  private MapperExtensions() {
  }

  /**
   * Gets the value that the mapper associates with the key.
   */
  public static <K, V> V getValue(IMapper<K, V> mapper, K key) {
    return mapper.getItem(key);
  }

  /**
   * Associates the value with the key in the mapper.
   */
  public static <K, V> void setValue(IMapper<K, V> mapper, K key, V value) {
    mapper.setItem(key, value);
  }
}
