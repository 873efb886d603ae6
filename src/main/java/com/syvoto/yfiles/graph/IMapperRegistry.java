package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IEnumerable;

/**
 * Holds {@link IMapper}s under tags, together with the key and value types of each.
 */
public interface IMapperRegistry
{
  /**
   * Gets the mapper registered under the tag, or <code>null</code>.
   */
  <K, V> IMapper<K, V> getMapper(Class<K> type, Class<V> valueType, Object tag);

  /**
   * Registers a mapper under the tag; a mapper registered earlier under the same tag is replaced.
   */
  <K, V> void addMapper(Class<K> type, Class<V> valueType, Object tag, IMapper<K, V> mapper);

  /**
   * Registers a mapper of the older generation under the tag; it is registered as it is if it is
   * also an {@link IMapper}, else through an {@link IMapper} that reads and writes it.
   */
  default <K, V> void addMapper(Class<K> type, Class<V> valueType, Object tag, final com.syvoto.yfiles.model.IMapper<K, V> mapper) {
    if (mapper instanceof IMapper) {
      addMapper(type, valueType, tag, (IMapper<K, V>) mapper);
      return;
    }
    addMapper(type, valueType, tag, new IMapper<K, V>() {
      public V getValue(K key) {
        return mapper.getItem(key);
      }

      public void setValue(K key, V value) {
        mapper.setItem(key, value);
      }

      @Override
      public void removeValue(K key) {
        mapper.removeValue(key);
      }
    });
  }

  void removeMapper(Object tag);

  IEnumerable<Object> getRegisteredTags();

  /**
   * Gets the key and value types of the mapper registered under the tag, or <code>null</code>.
   */
  MapperMetadata getMapperMetadata(Object tag);

  void setMapperMetadata(Object tag, MapperMetadata metadata);
}
