/*
 * Writes mapper values through the algorithm-side data map interface, adding typed setters to the
 * read side inherited from DataProviderAdapter; a write reaches the shared mapper only when both
 * the key and the value have the configured types.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.algorithms.IDataMap;

/**
 * Bridge between a mapper and a data map.
 */
public class DataMapAdapter<K, V> extends DataProviderAdapter<K, V> implements IDataMap {
  private final Class<K> keyType2;
  private final Class<V> valueType;

  public DataMapAdapter(Class<K> keyType, Class<V> valueType, com.syvoto.yfiles.model.IMapper<K,V> mapper) {
    super(keyType,mapper);
    this.keyType2 = keyType;
    this.valueType = valueType;
  }

  public final void set(Object dataHolder, Object value) {
    // Mismatched keys or values are dropped without error; setInt, setDouble and setBool box their
    // argument, so setInt stores only when valueType accepts an Integer.
    if (this.keyType2.isInstance(dataHolder) && valueType.isInstance(value)) {
      this.mapper.setItem((K) dataHolder, (V) value);
    }
  }

  public final void setInt(Object dataHolder, int value) {
    this.set(dataHolder, value);
  }

  public final void setDouble(Object dataHolder, double value) {
    this.set(dataHolder, value);
  }

  public final void setBool(Object dataHolder, boolean value) {
    this.set(dataHolder, value);
  }
}
