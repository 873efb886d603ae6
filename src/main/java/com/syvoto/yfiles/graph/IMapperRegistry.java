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

  void removeMapper(Object tag);

  IEnumerable<Object> getRegisteredTags();

  /**
   * Gets the key and value types of the mapper registered under the tag, or <code>null</code>.
   */
  MapperMetadata getMapperMetadata(Object tag);

  void setMapperMetadata(Object tag, MapperMetadata metadata);
}
