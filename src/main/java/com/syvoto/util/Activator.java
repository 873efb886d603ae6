package com.syvoto.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of classes given at run time.
 */
public final class Activator {
  private Activator() {
  }

  /**
   * Creates an instance of the class with its constructor without parameters, also a non-public one.
   * @throws IllegalStateException if the class cannot be instantiated that way.
   */
  @SuppressWarnings("unchecked")
  public static <T> T newInstance(Class<?> type) {
    try {
      java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (T) constructor.newInstance();
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
      throw new IllegalStateException("Cannot create an instance of " + type.getName(), e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("Cannot create an instance of " + type.getName(), e.getCause());
    }
  }
}
