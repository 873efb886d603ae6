package com.syvoto.yfiles.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.graphml.BindingFlags;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class TypeExtensionsTest {
  static class Base {
    public static Object BASE_COMMAND;
    public Object baseValue;
  }

  static class Derived extends Base {
    public static Object DERIVED_COMMAND;
    private static Object hidden;
    public Object value;
  }

  private static Set<String> names(Field[] fields) {
    Set<String> names = new TreeSet<>();
    Arrays.stream(fields).filter(f -> !f.isSynthetic()).forEach(f -> names.add(f.getName()));
    return names;
  }

  @Test
  void bindingFlagsSelectFields() {
    BindingFlags publicStatic = BindingFlags.PUBLIC.or(BindingFlags.STATIC);
    assertEquals(new TreeSet<>(Arrays.asList("DERIVED_COMMAND")), names(TypeExtensions.getFields(Derived.class, publicStatic)));
    assertEquals(new TreeSet<>(Arrays.asList("BASE_COMMAND", "DERIVED_COMMAND")),
        names(TypeExtensions.getFields(Derived.class, publicStatic.or(BindingFlags.FLATTEN_HIERARCHY))));
    assertEquals(new TreeSet<>(Arrays.asList("baseValue", "value")),
        names(TypeExtensions.getFields(Derived.class, BindingFlags.PUBLIC.or(BindingFlags.INSTANCE))));
    assertEquals(new TreeSet<>(Arrays.asList("hidden")),
        names(TypeExtensions.getFields(Derived.class, BindingFlags.NON_PUBLIC.or(BindingFlags.STATIC))));
  }
}
