package com.syvoto.yfiles.graphml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Describes a property of a class, given by its getter and setter methods. The name of the
 * property is the name of its methods without the <code>get</code>, <code>is</code> or
 * <code>set</code> prefix, for example <code>Copy</code> for <code>getCopy()</code>.
 */
public final class PropertyInfo {
  private final String name;
  private final Method getter;
  private final Method setter;

  /**
   * Creates the description of a property.
   * @param name the name of the property
   * @param getter the method that reads the property, or <code>null</code> if it cannot be read
   * @param setter the method that writes the property, or <code>null</code> if it cannot be
   * written
   */
  public PropertyInfo(String name, Method getter, Method setter) {
    this.name = name;
    this.getter = getter;
    this.setter = setter;
  }

  /**
   * Gets the name of the property.
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Gets whether the property can be read.
   * @return <code>true</code> if the property has a getter
   */
  public boolean isReadable() {
    return getter != null;
  }

  /**
   * Gets the class that declares the methods of the property.
   * @return the declaring class
   */
  public Class<?> getDeclaringClass() {
    return (getter != null ? getter : setter).getDeclaringClass();
  }

  /**
   * Reads the value of the property.
   * @param target the object to read from, or <code>null</code> for a static property
   * @return the value
   * @throws IllegalAccessException if the getter is not accessible
   * @throws InvocationTargetException if the getter throws
   * @throws IllegalStateException if the property cannot be read
   */
  public Object getValue(Object target) throws InvocationTargetException, IllegalAccessException {
    if (getter == null) {
      throw new IllegalStateException("The property " + name + " cannot be read.");
    }
    return getter.invoke(target);
  }
}
