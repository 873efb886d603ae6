package com.syvoto.yfiles.graphml;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * A public member of a class that holds a value: a field or a property with a getter, for example
 * a constant that markup refers to as <code>DeclaringType.Member</code>.
 */
public final class Property {
  private final Class<?> declaringType;
  private final String name;
  private final Field field;
  private final Method getter;

  private Property(Class<?> declaringType, String name, Field field, Method getter) {
    this.declaringType = declaringType;
    this.name = name;
    this.field = field;
    this.getter = getter;
  }

  /**
   * Finds the public member of the type with the given name: a field of that name, or else a
   * getter <code>getName()</code> or <code>isName()</code> without parameters.
   * @param type the type that declares or inherits the member
   * @param name the name of the member
   * @return the member, or <code>null</code> if the type has none of that name
   */
  public static Property find(Class<?> type, String name) {
    try {
      return new Property(type, name, type.getField(name), null);
    } catch (NoSuchFieldException e) {
      // no field of that name, try the getters
    }
    String capitalized = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String prefix : new String[]{"get", "is"}) {
      try {
        Method method = type.getMethod(prefix + capitalized);
        if (method.getReturnType() != void.class) {
          return new Property(type, name, null, method);
        }
      } catch (NoSuchMethodException e) {
        // try the next prefix
      }
    }
    return null;
  }

  /**
   * Gets the name of the member.
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the type the member was found in.
   * @return the declaring type
   */
  public Class<?> getDeclaringType() {
    return declaringType;
  }

  /**
   * Gets the type of the value of the member.
   * @return the type of the field or the return type of the getter
   */
  public Type getType() {
    return field != null ? field.getGenericType() : getter.getGenericReturnType();
  }

  /**
   * Reads the value of the member.
   * @param target the object to read from, or <code>null</code> for a static member
   * @return the value
   * @throws IllegalArgumentException if the value cannot be read from the target
   */
  public Object getValue(Object target) {
    try {
      return field != null ? field.get(target) : getter.invoke(target);
    } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
      throw new IllegalArgumentException("Unable to read " + declaringType.getName() + "." + name, e);
    }
  }
}
