package com.syvoto.yfiles.graphml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts the well-known instances of a type to and from their names. The instances are the
 * values of the public static final fields of the value type that a class declares, named by the
 * fields; names are read back ignoring case.
 * @param <T> the type of the values
 * @param <TDeclaring> the class that declares the instances
 */
public class MapValueSerializer<T, TDeclaring> extends ValueSerializer {
  private final Map<String, T> valuesByName = new LinkedHashMap<String, T>();

  /**
   * Creates the serializer for the instances of <code>valueType</code> in the public static final
   * fields of <code>declaringClass</code>.
   * @param valueType the type of the values
   * @param declaringClass the class that declares the instances
   */
  public MapValueSerializer(Class<T> valueType, Class<TDeclaring> declaringClass) {
    for (Field field : declaringClass.getFields()) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && valueType.isAssignableFrom(field.getType())) {
        try {
          valuesByName.put(field.getName(), valueType.cast(field.get(null)));
        } catch (IllegalAccessException e) {
          // a public field of a class that is not accessible is left out
        }
      }
    }
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return findName(value) != null;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    String name = findName(value);
    if (name == null) {
      return super.convertToString(value, context);
    }
    return name;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return findValue(value) != null;
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    T result = findValue(value);
    if (result == null) {
      return super.convertFromString(value, context);
    }
    return result;
  }

  private String findName(Object value) {
    for (Map.Entry<String, T> entry : valuesByName.entrySet()) {
      if (entry.getValue() != null && entry.getValue().equals(value)) {
        return entry.getKey();
      }
    }
    return null;
  }

  private T findValue(String name) {
    if (name == null) {
      return null;
    }
    String trimmed = name.trim();
    for (Map.Entry<String, T> entry : valuesByName.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(trimmed)) {
        return entry.getValue();
      }
    }
    return null;
  }
}
