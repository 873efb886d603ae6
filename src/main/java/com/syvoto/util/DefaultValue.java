package com.syvoto.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides default values for types.
 */
@Deprecated
@com.syvoto.util.annotation.Internal
public class DefaultValue {

  private DefaultValue() {}

  /**
   * Returns <code>null</code>, the default value of reference types.
   *
   * @param <T> The generic type the default value is returned for.
   * @return <code>null</code>
   */
  public static <T> T of() {
    return null;
  }

  /**
   * Returns the default value of type T and <code>null</code> otherwise.
   *
   * @param type The class object (i.e. <code>String.class</code>) of type T
   * @param <T> The generic type the default value is returned for.
   * @return The default value of type T (derived from type) and <code>null</code> otherwise
   */
  public static <T> T of(final Class<T> type) {
    // Primitive and wrapper classes are distinct Class objects, so each branch tests both.
    if (type == Integer.class || type == int.class) {
      return (T) Integer.valueOf(0);
    } else if (type == Float.class || type == float.class) {
      return (T) Float.valueOf(0.0f);
    } else if (type == Double.class || type == double.class) {
      return (T) Double.valueOf(0.0);
    } else if (type == Short.class || type == short.class) {
      return (T) Short.valueOf((short) 0);
    } else if (type == Boolean.class || type == boolean.class) {
      return (T) Boolean.FALSE;
    } else if (type == Byte.class || type == byte.class) {
      return (T) Byte.valueOf((byte) 0);
    } else if (type == Long.class || type == long.class) {
      return (T) Long.valueOf(0);
    } else if (type == Character.class || type == char.class) {
      return (T) Character.valueOf((char) 0);
    } else if (type.isEnum()) {
      // The first declared constant serves as the default; an enum with no constants throws
      // ArrayIndexOutOfBoundsException here.
      return type.getEnumConstants()[0];
    } else if (FlagsEnum.class.isAssignableFrom(type)) {
      try {
        // Looks up a public static fromOrdinal taking a boxed Integer; a subclass declaring only
        // fromOrdinal(int) is not found here, and the result falls through to null.
        final Method fromOrdinal = type.getMethod("fromOrdinal", Integer.class);
        if (fromOrdinal != null) {
          // Static method, so the receiver is null; 0 is autoboxed to match the Integer parameter.
          return (T) fromOrdinal.invoke(null, 0);
        }
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
        //Ignore
      }
    } else if (AbstractStruct.class.isAssignableFrom(type)) {
      try {
        // Needs an accessible no-argument constructor; failures are swallowed and null is returned
        // below.
        return type.newInstance();
      } catch (InstantiationException | IllegalAccessException ex) {
        //Ignore
      }
    }
    // Reached for every other reference type and for a failed reflective lookup or construction.
    return null;
  }
}
