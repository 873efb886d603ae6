package com.syvoto.util;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
public final class MapExtensions {
  private MapExtensions() {
  }

  /**
   * Gets the value the map holds for the key.
   * @param result receives the value, or <code>null</code> if the map holds none.
   * @return whether the map holds a value for the key.
   */
  public static <K, V> boolean tryGetValue(Map<K, V> map, K key, ObjectReference<V> result) {
    if (map.containsKey(key)) {
      result.value = map.get(key);
      return true;
    }
    result.value = null;
    return false;
  }

  /**
   * Gets the value the map holds for the key.
   * @param result receives the value, or <code>false</code> if the map holds none.
   * @return whether the map holds a value for the key.
   */
  public static <K> boolean tryGetValue(Map<K, Boolean> map, K key, BooleanReference result) {
    Boolean value = map.get(key);
    if (value != null || map.containsKey(key)) {
      result.value = value != null && value;
      return true;
    }
    result.value = false;
    return false;
  }

  /**
   * Creates a map entry of the key and value that is not part of a map.
   */
  public static <K, V> Map.Entry<K, V> createMapEntry(K key, V value) {
    return new AbstractMap.SimpleEntry<K, V>(key, value);
  }
}
