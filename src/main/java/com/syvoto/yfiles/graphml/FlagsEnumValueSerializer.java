package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.FlagsEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Converts flags to and from their string form: the names of the flags that are set, separated by
 * commas, or the ordinal where the names don't cover all bits. Reading uses the flags type's static
 * <code>fromName(String)</code> and <code>fromOrdinal(int)</code> methods.
 */
final class FlagsEnumValueSerializer extends ValueSerializer {
  private final Class flagsType;

  FlagsEnumValueSerializer(Class flagsType) {
    this.flagsType = flagsType;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return value != null;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return flagsType.isInstance(value);
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return value.toString();
  }

  /**
   * @throws IllegalArgumentException if a part of the string names no flag of the type
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    FlagsEnum result = null;
    for (String part : value.split(",")) {
      String name = part.trim();
      FlagsEnum flag;
      if (!name.isEmpty() && (Character.isDigit(name.charAt(0)) || name.charAt(0) == '-')) {
        flag = (FlagsEnum) invoke("fromOrdinal", int.class, Integer.parseInt(name));
      } else {
        flag = (FlagsEnum) invoke("fromName", String.class, name);
      }
      if (flag == null) {
        throw new IllegalArgumentException("No flag " + name + " in " + flagsType.getName());
      }
      result = result == null ? flag : result.or(flag);
    }
    return result;
  }

  private Object invoke(String methodName, Class parameterType, Object argument) {
    try {
      Method method = flagsType.getMethod(methodName, parameterType);
      return method.invoke(null, argument);
    } catch (NoSuchMethodException | IllegalAccessException e) {
      throw new IllegalArgumentException(flagsType.getName() + " cannot be read from a string", e);
    } catch (InvocationTargetException e) {
      throw new IllegalArgumentException("No flag " + argument + " in " + flagsType.getName(), e.getCause());
    }
  }
}
