package com.syvoto.yfiles.model;

/**
 * Creates ready-made {@link IMapper}s.
 */
public final class Mappers
{
  private Mappers() {
  }

  /**
   * Creates a mapper that gives the same value for every key; setting and removing values do
   * nothing.
   */
  public static <K, V> IMapper<K, V> createConstant(final V value) {
    return new IMapper<K, V>() {
      public V getItem(K key) {
        return value;
      }

      public void setItem(K key, V newValue) {
      }

      public void removeValue(K key) {
      }
    };
  }
}
