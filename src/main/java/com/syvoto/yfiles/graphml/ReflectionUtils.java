package com.syvoto.yfiles.graphml;

/**
 * Helper methods for finding the types that GraphML documents name.
 */
public final class ReflectionUtils {
  private ReflectionUtils() {
  }

  /**
   * Finds the type a type string names: the name of a primitive type, or the full name of a class
   * as {@link Class#getName()} gives it, optionally followed by <code>[]</code> pairs for arrays.
   * Classes are loaded with the context class loader of the current thread, or else with the
   * loader of this class.
   * @param context the context of the read
   * @param typeString the type string
   * @return the type
   * @throws DeserializationNotSupportedException if no type of that name can be found
   */
  public static Class getTypeFromTypeString(IParseContext context, String typeString)
      throws DeserializationNotSupportedException {
    String name = typeString.trim();
    int dimensions = 0;
    while (name.endsWith("[]")) {
      name = name.substring(0, name.length() - 2).trim();
      dimensions++;
    }
    Class type = primitiveType(name);
    if (type == null) {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      try {
        type = Class.forName(name, false, loader != null ? loader : ReflectionUtils.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        DeserializationNotSupportedException exception = new DeserializationNotSupportedException(
            "Unable to find the type " + typeString);
        exception.initCause(e);
        throw exception;
      }
    }
    for (int i = 0; i < dimensions; i++) {
      type = java.lang.reflect.Array.newInstance(type, 0).getClass();
    }
    return type;
  }

  private static Class primitiveType(String name) {
    switch (name) {
      case "boolean":
        return boolean.class;
      case "byte":
        return byte.class;
      case "char":
        return char.class;
      case "short":
        return short.class;
      case "int":
        return int.class;
      case "long":
        return long.class;
      case "float":
        return float.class;
      case "double":
        return double.class;
      default:
        return null;
    }
  }
}
