package com.syvoto.yfiles.utils;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
@Deprecated
@Internal
public final class MapExtensions {
  private MapExtensions() {
  }

  /**
   * Gets the value stored for a key.
   * @param map the map
   * @param key the key
   * @param value receives the value, or <code>null</code> if the map holds none for the key
   * @return <code>true</code> if the map holds an entry for the key
   */
  public static <K, V> boolean tryGetValue(Map<K, V> map, Object key, ObjectReference<? super V> value) {
    V v = map.get(key);
    if (v != null || map.containsKey(key)) {
      value.value = v;
      return true;
    }
    value.value = null;
    return false;
  }

  /**
   * Creates a map entry.
   * @param key the key
   * @param value the value
   * @return an entry holding key and value
   */
  public static <K, V> Map.Entry<K, V> createMapEntry(K key, V value) {
    return new AbstractMap.SimpleEntry<K, V>(key, value);
  }
}
