/*
 * Checks reflection lookups by BindingFlags on a small Base and Derived pair. Static fields come
 * only from the class itself unless FLATTEN_HIERARCHY is set, while instance fields include
 * inherited ones. Properties are formed from getter and setter methods.
 */
package com.syvoto.yfiles.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.graphml.BindingFlags;
import com.syvoto.yfiles.graphml.PropertyInfo;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class TypeExtensionsTest {
  public static class Base {
    public static Object BASE_COMMAND;
    public Object baseValue;
  }

  public static class Derived extends Base {
    public static Object DERIVED_COMMAND;
    private static Object hidden;
    public Object value;

    public static String getCopy() {
      return "copy";
    }

    public static void setPaste(String paste) {
    }

    public boolean isEmpty() {
      return true;
    }
  }

  private static Set<String> names(Field[] fields) {
    Set<String> names = new TreeSet<>();
    // Synthetic fields are dropped, so the comparison sees only fields written in the class
    // bodies.
    Arrays.stream(fields).filter(f -> !f.isSynthetic()).forEach(f -> names.add(f.getName()));
    return names;
  }

  @Test
  void bindingFlagsSelectFields() {
    BindingFlags publicStatic = BindingFlags.PUBLIC.or(BindingFlags.STATIC);
    // Without FLATTEN_HIERARCHY the inherited BASE_COMMAND is left out; with it, both statics
    // appear.
    assertEquals(new TreeSet<>(Arrays.asList("DERIVED_COMMAND")), names(TypeExtensions.getFields(Derived.class, publicStatic)));
    assertEquals(new TreeSet<>(Arrays.asList("BASE_COMMAND", "DERIVED_COMMAND")),
        names(TypeExtensions.getFields(Derived.class, publicStatic.or(BindingFlags.FLATTEN_HIERARCHY))));
    assertEquals(new TreeSet<>(Arrays.asList("baseValue", "value")),
        names(TypeExtensions.getFields(Derived.class, BindingFlags.PUBLIC.or(BindingFlags.INSTANCE))));
    // NON_PUBLIC selects the private static hidden and none of the public fields.
    assertEquals(new TreeSet<>(Arrays.asList("hidden")),
        names(TypeExtensions.getFields(Derived.class, BindingFlags.NON_PUBLIC.or(BindingFlags.STATIC))));
  }

  @Test
  void propertiesComeFromGettersAndSetters() throws Exception {
    // getCopy and setPaste become the properties Copy and Paste, in that order; Paste has only a
    // setter, so it is not readable.
    PropertyInfo[] statics = TypeExtensions.getProperties(Derived.class, BindingFlags.PUBLIC.or(BindingFlags.STATIC));
    assertEquals(2, statics.length);
    assertEquals("Copy", statics[0].getName());
    assertEquals("copy", statics[0].getValue(null));
    assertEquals("Paste", statics[1].getName());
    assertEquals(false, statics[1].isReadable());
    PropertyInfo[] instance = TypeExtensions.getProperties(Derived.class, BindingFlags.PUBLIC.or(BindingFlags.INSTANCE));
    // The boolean isEmpty getter yields an instance property named Empty.
    assertEquals(true, Arrays.stream(instance).anyMatch(p -> p.getName().equals("Empty")));
  }
}
