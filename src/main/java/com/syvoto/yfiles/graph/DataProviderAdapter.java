/*
 * Reads mapper values for an algorithm that asks by untyped data holder; each getter first checks
 * the holder against keyType, and a holder of any other type gets a neutral default of null, 0,
 * 0.0 or false.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.Convert;
import com.syvoto.yfiles.algorithms.IDataProvider;

public class DataProviderAdapter<K,V> implements IDataProvider {
  private final Class<K> keyType;
  final com.syvoto.yfiles.model.IMapper<K,V> mapper;

  public DataProviderAdapter(Class<K> keyType, com.syvoto.yfiles.model.IMapper<K,V> mapper) {
    this.keyType = keyType;
    this.mapper = mapper;
  }

  public final Object get(Object dataHolder) {
    if (keyType.isInstance(dataHolder)) {
      return this.mapper.getItem((K) dataHolder);
    }

    return null;
  }

  public final int getInt(Object dataHolder) {
    if (keyType.isInstance(dataHolder)) {
      Object value = this.mapper.getItem((K) dataHolder);
      // Only Number values convert; a stored String or Boolean, or no value at all, yields 0
      // rather than an exception.
      if (value instanceof Number) {
        return Convert.toInt32(((Number) value));
      }
    }

    return 0;
  }

  public final double getDouble(Object dataHolder) {
    if (keyType.isInstance(dataHolder)) {
      Object  value = this.mapper.getItem((K) dataHolder);
      if (value instanceof Number) {
        return Convert.toDouble(((Number)value));
      }
    }

    return 0d;
  }

  public final boolean getBool(Object dataHolder) {
    if (keyType.isInstance(dataHolder)) {
      Object  value = this.mapper.getItem((K) dataHolder);
      // Only an actual Boolean counts, so a stored Number such as 1 still reads as false.
      if (value instanceof Boolean) {
        return ((Boolean)value).booleanValue();
      }
    }

    return false;
  }
}
