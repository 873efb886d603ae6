/*
 * Maps keys to values through a backing map and answers getDefaultValue for keys that were never
 * assigned, while the DefaultValue key gets its own slot in defaultKeyValue. setValue and getValue
 * go through storeValue and findValue, which check for that special key before touching the map.
 * removeValue and clear restore that key to the current default value.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.DefaultValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A simple map based mapper implementation.
 * 
 * <p>
 * The value for the {@link DefaultValue} key is stored separately from the map. Keys without an explicitly
 * assigned value yield the {@link #getDefaultValue() default value}.
 * </p>
 * 
 * @param <K> the type for the lookup key
 * @param <V> the type for the lookup value
 */
public final class Mapper<K, V> implements IMapper<K,V>{
  private final Map<K, V> map;
  /**
   * Starts as null and is not updated by setDefaultValue; it takes the default value only on clear
   * or on removeValue of the DefaultValue key.
   */
  private V defaultKeyValue;

  /**
   * Retrieves the entries of the internal map.
   */
  public final Iterable<Map.Entry<K,V>> getEntries() {
    return Bridge.wrapIterable(map);
  }
  
  private V defaultValue;

  /**
   * The value to return if no value has been explicitly assigned to the given key.
   */
  public final V getDefaultValue() {
    return defaultValue;
  }
  public final void setDefaultValue(V value) {
    defaultValue = value;
  }

  public Mapper() {
    map = new HashMap<K,V>();
  }
  public Mapper(Map<K, V> map) {
    // The given map is used directly as storage, so later changes through either reference are
    // visible to both.
    this.map = map;
  }

  /**
   * Removes all entries and resets the value of the {@link DefaultValue} key to the {@link #getDefaultValue} property.
   */
  public final void clear() {
    defaultKeyValue = defaultValue;
    map.clear();
  }
  private void storeValue(K key, V value) {
    if (Objects.equals(key,DefaultValue.of())) {
      defaultKeyValue = value;
      if (!LookupExtensions.traceEnabled) {
        return;
      }
    }

    map.put(key,value);
  }

  /**
   * Removes any explicitly assigned value for the given key, restoring it to the value defined by the
   * {@link #getDefaultValue} property.
   * @param key The given key for which the value will be reverted.
   */
  public final void removeValue(K key) {
    if (Objects.equals(key,DefaultValue.of())) {
      defaultKeyValue = defaultValue;
      if (!LookupExtensions.traceEnabled) {
        return;
      }
    }
    map.remove(key);
  }

  /**
   * Gets the explicitly assigned value for the given key, or the {@link #getDefaultValue} property value if no
   * explicit assignment was done.
   * @param key The given key for which the currently assigned value will be retrieved.
   */
  @Override
  public final V getValue(K key) {
    return findValue(key);
  }

  /**
   * Sets the explicitly assigned value for the given key.
   * @param key The given key to which the given value will be assigned.
   * @param value The value that will be assigned to the given key. It can be removed again with {@link #removeValue(Object)}.
   */
  @Override
  public final void setValue(K key, V value) {
    storeValue(key, value);
  }
  private V findValue(K key) {
    if (Objects.equals(key,DefaultValue.of())) {
      return defaultKeyValue;
    }
    // Testing containsKey rather than null keeps an explicitly stored null. With default 5,
    // setValue(k, null) makes getValue(k) return null, and only removeValue(k) brings back 5.
    if (map.containsKey(key)) {
      return map.get(key);
    }

    return defaultValue;
  }
}
