/*
 * Tests mappers kept in a MapperRegistry under string tags. A constant mapper returns one value
 * for every key. A mapper of the older model package is stored and read back as the same live map.
 * An Object-typed view of a String-to-Integer mapper drops keys and values of other types.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MapperRegistryExtensionsTest {
  @Test
  void aConstantMapperAnswersEveryKeyAndIsFoundUnderItsTag() {
    IMapperRegistry registry = new MapperRegistry();
    Object memento = new Object();
    // Object key and value types let the constant mapper be read back through
    // getObjectObjectMapper under the same tag.
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, registry, "constraints", memento);
    IMapper<Object, Object> mapper = MapperRegistryExtensions.getObjectObjectMapper(registry, "constraints");
    assertSame(memento, mapper.getValue("any node"));
    assertSame(memento, mapper.getValue(42));

    // Once the tag is removed, looking it up gives null.
    registry.removeMapper("constraints");
    assertNull(MapperRegistryExtensions.getObjectObjectMapper(registry, "constraints"));
  }

  @Test
  void aMapperOfTheOlderGenerationIsRegisteredAndFoundUnderItsTag() {
    IMapperRegistry registry = new MapperRegistry();
    com.syvoto.yfiles.model.DictionaryMapper<String, Integer> cells = new com.syvoto.yfiles.model.DictionaryMapper<String, Integer>();
    registry.addMapper(String.class, Integer.class, "cells", cells);
    // The value is written after registration, and the mapper found under the tag shares writes
    // both ways with cells.
    cells.setItem("a", 3);
    com.syvoto.yfiles.model.IMapper<String, Integer> found = registry.getMapper(String.class, Integer.class, "cells");
    assertEquals(3, found.getItem("a"));
    found.setItem("b", 4);
    assertEquals(4, cells.getItem("b"));
  }

  @Test
  void aTypedMapperSeenThroughObjectsIgnoresKeysAndValuesOfOtherTypes() {
    IMapperRegistry registry = new MapperRegistry();
    Mapper<String, Integer> typed = MapperRegistryExtensions.createMapper(String.class, Integer.class, registry, "weights");
    IMapper<Object, Object> mapper = MapperRegistryExtensions.getObjectObjectMapper(registry, "weights");
    // Only the first call has a String key and an Integer value; the other two mix in a wrong
    // value type and a wrong key type.
    mapper.setValue("a", 3);
    mapper.setValue("b", "not a number");
    mapper.setValue(7, 4);
    assertEquals(3, typed.getValue("a"));
    // The String value for "b" is not stored, and typed answers 0 for it.
    assertEquals(0, typed.getValue("b"));
    // The Integer key 7 is not stored either, so the Object view returns null for it rather than
    // 0.
    assertNull(mapper.getValue(7));
  }
}
