package com.syvoto.yfiles.utils;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of classes by reflection.
 */
@Deprecated
@Internal
public final class Activator {
  private Activator() {
  }

  /**
   * Creates an instance of the class with its constructor without parameters.
   * @param type the class
   * @return the new instance
   * @throws IllegalArgumentException if the class cannot be instantiated that way
   */
  public static Object newInstance(Class<?> type) {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
      throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), e);
    }
  }
}
