/*
 * Keeps mappers in a hash map keyed by tag, each stored together with its MapperMetadata. Lookups
 * by an unknown tag return null, while setting metadata for an unknown tag throws
 * NoSuchElementException. Metadata can be replaced only by metadata with the same key and value
 * classes.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.NoSuchElementException;

public final class MapperRegistry implements IMapperRegistry {
  private final HashMap<Object, MapperEntry> mappers = new HashMap<Object, MapperEntry>();

  @Override
  public final <K, V> IMapper<K, V> getMapper(Class<K> type, Class<V> valueType, Object tag) {
    ObjectReference<MapperEntry> entry = new ObjectReference<MapperEntry>();
    if (MapExtensions.tryGetValue(mappers, tag, entry)) {
      // The requested classes are not compared with the stored metadata; the mapper is returned
      // through an unchecked cast.
      return entry.value.<K, V>getMapper();
    } else {
      return null;
    }
  }

  @Override
  public final <K, V> void addMapper(Class<K> type, Class<V> valueType, Object tag, IMapper<K, V> mapper) {
    // Adding under an existing tag replaces the previous mapper together with its metadata.
    mappers.put(tag, MapperEntry.<K, V>create(type, valueType, mapper));
  }

  @Override
  public final void removeMapper(Object tag) {
    mappers.remove(tag);
  }

  @Override
  public final IEnumerable<Object> getRegisteredTags() {
    return Bridge.wrapIterable(mappers.keySet());
  }

  @Override
  public final MapperMetadata getMapperMetadata(Object tag) {
    ObjectReference<MapperEntry> entry = new ObjectReference<MapperEntry>();
    if (MapExtensions.tryGetValue(mappers, tag, entry)) {
      return entry.value.getMetadata();
    } else {
      return null;
    }
  }

  @Override
  public final void setMapperMetadata(Object tag, MapperMetadata metadata) {
    ObjectReference<MapperEntry> entry = new ObjectReference<MapperEntry>();
    if (MapExtensions.tryGetValue(mappers, tag, entry)) {
      entry.value.setMetadata(metadata);
      if (!LookupExtensions.traceEnabled) {
        return;
      }
    }
    throw new NoSuchElementException("Tag " + tag + " not in registry.");
  }

  private static class MapperEntry {

    static <K, V> MapperEntry create(Class<K> type, Class<V> valueType, IMapper<K, V> mapper) {
      return new MapperEntry(mapper, MapperMetadata.<K, V>create(type, valueType, mapper));
    }

    private final Object mapper;
    private MapperMetadata metadata;

    private MapperEntry(Object mapper, MapperMetadata metadata) {
      this.mapper = mapper;
      this.metadata = metadata;
    }

    final MapperMetadata getMetadata() {
      return metadata;
    }

    final void setMetadata(MapperMetadata value) {
      // Classes are compared by identity, so replacement metadata must name exactly the same key
      // and value classes; anything else throws IllegalArgumentException.
      if (metadata.getKeyType() != value.getKeyType() || metadata.getValueType() != value.getValueType()) {
        throw ExceptionHelper.createIllegalArgumentException("Types do not match mapper types!", "value");
      }
      metadata = value;
    }

    final <K, V> IMapper<K, V> getMapper() {
      // A null mapper stored by addMapper comes back as null here.
      return mapper instanceof IMapper ? (IMapper<K, V>)mapper : null;
    }
  }
}
