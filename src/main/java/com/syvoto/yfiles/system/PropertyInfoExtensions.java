package com.syvoto.yfiles.system;

import com.syvoto.util.typesystem.PropertyInfo;

import java.lang.reflect.InvocationTargetException;

/**
 * Helpers for property descriptions.
 */
public final class PropertyInfoExtensions {
  private PropertyInfoExtensions() {
  }

  /**
   * Gets the value of the property, which must not be indexed, of the given object.
   */
  public static Object getValue(PropertyInfo property, Object obj) throws InvocationTargetException, IllegalAccessException {
    return property.getValue(obj, null);
  }
}
