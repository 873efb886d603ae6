/*
 * Converts strings to simple values and back for a target type fixed at construction, covering
 * primitives, their wrappers and strings. Reading picks a parser by comparing the target type
 * against each supported class in turn. Writing uses toString, except that booleans get
 * capitalized words.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.TypeExtensions;

/**
 * A {@link ValueSerializer value serializer} for simple types like integers, doubles, or strings.
 */
@Deprecated
@Internal
@XamlHelper
public class SimpleTypeValueSerializer extends ValueSerializer {
  private final Class targetType;

  public SimpleTypeValueSerializer(Class targetType) {
    this.targetType = targetType;
  }

  @Override
  public boolean canConvertFromString(String s, IValueSerializerContext ivsc) {
    // Every string is accepted here, so bad input only fails later in convertFromString, as a
    // number-format or unsupported-type exception.
    return true;
  }

  @Override
  public boolean canConvertToString(Object o, IValueSerializerContext ivsc) {
    if (o == null) {
      return false;
    }
    Class type = o.getClass();
    return TypeExtensions.isPrimitive(type)
        || type == String.class;
  }

  @Override
  public Object convertFromString(String s, IValueSerializerContext ivsc) {
    // The string s must be non-null, since its class is read here; a String target gets the input
    // back unchanged.
    if (targetType == s.getClass()) {
      return s;
    }
    if (targetType == Double.class || targetType == double.class) {
      switch (s) {
        case "Infinity":
          return Double.POSITIVE_INFINITY;
        case "-Infinity":
          return Double.NEGATIVE_INFINITY;
        case "NaN":
          return Double.NaN;
        default:
          return Double.parseDouble(s);
      }
    }
    if (targetType == Float.class) {
      switch (s) {
        case "Infinity":
          return Float.POSITIVE_INFINITY;
        case "-Infinity":
          return Float.NEGATIVE_INFINITY;
        case "NaN":
          return Float.NaN;
        default:
          return Float.parseFloat(s);
      }
    }
    if (targetType == float.class) {
      return Float.parseFloat(s);
    }
    if (targetType == Integer.class ||
            targetType == int.class) {
      return Integer.parseInt(s);
    }
    if (targetType == Byte.class ||
            targetType == byte.class) {
      return Byte.parseByte(s);
    }
    if (targetType == Long.class ||
            targetType == long.class) {
      return Long.parseLong(s);
    }
    if (targetType == Short.class ||
            targetType == short.class) {
      return Short.parseShort(s);
    }
    if (targetType == Boolean.class ||
            targetType == boolean.class) {
      // Any text other than "true" in any case yields false, so "TRUE" gives true while "yes" or
      // "1" gives false.
      return s.toString().equalsIgnoreCase("true");
    }
    if (targetType == Character.class ||
            targetType == char.class) {
      // Only the first character is kept, so "ab" gives 'a'; an empty string throws an index
      // exception.
      return s.toString().charAt(0);
    }
    if (targetType == String.class) {
      return s.toString();
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public String convertToString(Object o, IValueSerializerContext ivsc) {
    if (o instanceof Boolean) {
      // Booleans are written as "True" or "False", which the case-insensitive read above turns
      // back into the same value.
      return Boolean.class.cast(o) ? "True" : "False";
    }
    return o instanceof String ? (String) o : o.toString();
  }
}
