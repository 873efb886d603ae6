package com.syvoto.yfiles.graph;

import java.util.function.Function;

/**
 * Maps keys to values. It is also the mapper of the older generation of the library,
 * {@link com.syvoto.yfiles.model.IMapper}, so that both generations see the same mappers in an
 * {@link IMapperRegistry}.
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public interface IMapper<K, V> extends com.syvoto.yfiles.model.IMapper<K, V>
{
  /**
   * Gets the value for the given key.
   */
  V getValue(K key);

  /**
   * Sets the value for the given key.
   */
  void setValue(K key, V value);

  @Override
  default V getItem(K key) {
    return getValue(key);
  }

  @Override
  default void setItem(K key, V value) {
    setValue(key, value);
  }

  /**
   * Maps the key to <code>null</code>.
   */
  @Override
  default void removeValue(K key) {
    setValue(key, null);
  }

  /**
   * Creates a mapper that answers the given value for every key; it can't be written to.
   */
  static <K, V> IMapper<K, V> fromConstant(final V constant) {
    return new IMapper<K, V>() {
      public V getValue(K key) {
        return constant;
      }

      public void setValue(K key, V value) {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Creates a mapper that answers what the function gives for the key; it can't be written to.
   */
  static <K, V> IMapper<K, V> fromFunction(final Function<K, V> function) {
    return new IMapper<K, V>() {
      public V getValue(K key) {
        return function.apply(key);
      }

      public void setValue(K key, V value) {
        throw new UnsupportedOperationException();
      }
    };
  }
}
