package com.syvoto.yfiles.utils;

import com.syvoto.yfiles.graphml.BindingFlags;
import com.syvoto.yfiles.graphml.PropertyInfo;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reflection helpers for classes and types.
 */
@Deprecated
@Internal
public final class TypeExtensions {
  private TypeExtensions() {
  }

  /**
   * Gets the fully qualified name of the class.
   * @param type the class
   * @return the name of the class
   */
  public static String getFullName(Class type) {
    return type.getName();
  }

  /**
   * Gets the class of a type: the class itself, the raw class of a parameterized type or the array
   * class of a generic array type.
   * @param type the type
   * @return the class, or <code>null</code> for type variables and wildcards
   */
  public static Class getClassFromType(Type type) {
    if (type instanceof Class) {
      return (Class) type;
    }
    if (type instanceof ParameterizedType) {
      return getClassFromType(((ParameterizedType) type).getRawType());
    }
    if (type instanceof GenericArrayType) {
      Class component = getClassFromType(((GenericArrayType) type).getGenericComponentType());
      return component != null ? java.lang.reflect.Array.newInstance(component, 0).getClass() : null;
    }
    return null;
  }

  /**
   * Checks whether the type is a primitive type, a number, <code>Character</code> or
   * <code>Boolean</code>.
   * @param type the type
   * @return <code>true</code> for these types
   */
  public static boolean isPrimitive(Type type) {
    return type instanceof Class && (((Class) type).isPrimitive() || Number.class.isAssignableFrom((Class) type)
        || type == Character.class || type == Boolean.class);
  }

  /**
   * Checks whether values of the type are compared by value: primitives, <code>String</code>,
   * enums and {@link IStruct} types.
   * @param type the type
   * @return <code>true</code> for value types
   */
  public static boolean isValueType(Type type) {
    return isPrimitive(type) || type == String.class
        || (type instanceof Class && (((Class) type).isEnum() || IStruct.class.isAssignableFrom((Class) type)));
  }

  /**
   * Gets the class that results from applying type arguments to a generic class. Type arguments are
   * erased at run time, so this is the generic class itself.
   * @param genericType the generic class
   * @param typeArguments the type arguments
   * @return the generic class
   */
  public static Class makeGenericType(Class genericType, Object... typeArguments) {
    return genericType;
  }

  /**
   * Gets the fields of the class that match the binding flags. A field matches if it is public and
   * {@link BindingFlags#PUBLIC} is set or it is not public and {@link BindingFlags#NON_PUBLIC} is
   * set, and if it is static and {@link BindingFlags#STATIC} is set or it is an instance field and
   * {@link BindingFlags#INSTANCE} is set. Unless {@link BindingFlags#DECLARED_ONLY} is set, the
   * inherited fields count as well, except private ones; inherited static fields only count with
   * {@link BindingFlags#FLATTEN_HIERARCHY}.
   * @param type the class
   * @param flags the binding flags
   * @return the matching fields, those of the class first
   */
  public static Field[] getFields(Class type, BindingFlags flags) {
    List<Field> result = new ArrayList<Field>();
    Set<Class> visited = new HashSet<Class>();
    Deque<Class> types = new ArrayDeque<Class>();
    types.add(type);
    while (!types.isEmpty()) {
      Class current = types.removeFirst();
      if (!visited.add(current)) {
        continue;
      }
      boolean inherited = current != type;
      for (Field field : current.getDeclaredFields()) {
        if (matches(field.getModifiers(), inherited, flags)) {
          result.add(field);
        }
      }
      addSupertypes(current, flags, types);
    }
    return result.toArray(new Field[result.size()]);
  }

  /**
   * Gets the properties of the class whose getter or setter matches the binding flags, by the same
   * rules as {@link #getFields(Class, BindingFlags)}. A getter is a method <code>getX()</code> or,
   * returning a boolean, <code>isX()</code>; a setter is a method <code>setX(value)</code>; both
   * give the property <code>X</code>.
   * @param type the class
   * @param flags the binding flags
   * @return the matching properties, those of the class first
   */
  public static PropertyInfo[] getProperties(Class type, BindingFlags flags) {
    Map<String, Method[]> accessors = new LinkedHashMap<String, Method[]>();
    Set<Class> visited = new HashSet<Class>();
    Deque<Class> types = new ArrayDeque<Class>();
    types.add(type);
    while (!types.isEmpty()) {
      Class current = types.removeFirst();
      if (!visited.add(current)) {
        continue;
      }
      boolean inherited = current != type;
      for (Method method : current.getDeclaredMethods()) {
        if (method.isSynthetic() || !matches(method.getModifiers(), inherited, flags)) {
          continue;
        }
        String name = method.getName();
        int parameters = method.getParameterCount();
        Class<?> returnType = method.getReturnType();
        int kind;
        String propertyName;
        if (name.startsWith("get") && name.length() > 3 && parameters == 0 && returnType != void.class) {
          kind = 0;
          propertyName = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && parameters == 0
            && (returnType == boolean.class || returnType == Boolean.class)) {
          kind = 0;
          propertyName = name.substring(2);
        } else if (name.startsWith("set") && name.length() > 3 && parameters == 1) {
          kind = 1;
          propertyName = name.substring(3);
        } else {
          continue;
        }
        Method[] pair = accessors.computeIfAbsent(propertyName, k -> new Method[2]);
        // the most derived accessor wins
        if (pair[kind] == null) {
          pair[kind] = method;
        }
      }
      addSupertypes(current, flags, types);
    }
    List<PropertyInfo> result = new ArrayList<PropertyInfo>();
    for (Map.Entry<String, Method[]> entry : accessors.entrySet()) {
      result.add(new PropertyInfo(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
    }
    return result.toArray(new PropertyInfo[result.size()]);
  }

  private static boolean matches(int modifiers, boolean inherited, BindingFlags flags) {
    boolean isStatic = Modifier.isStatic(modifiers);
    if (!flags.containsAll(Modifier.isPublic(modifiers) ? BindingFlags.PUBLIC : BindingFlags.NON_PUBLIC)) {
      return false;
    }
    if (!flags.containsAll(isStatic ? BindingFlags.STATIC : BindingFlags.INSTANCE)) {
      return false;
    }
    return !inherited || !Modifier.isPrivate(modifiers) && (!isStatic || flags.containsAll(BindingFlags.FLATTEN_HIERARCHY));
  }

  private static void addSupertypes(Class type, BindingFlags flags, Deque<Class> types) {
    if (!flags.containsAll(BindingFlags.DECLARED_ONLY)) {
      if (type.getSuperclass() != null) {
        types.add(type.getSuperclass());
      }
      types.addAll(Arrays.asList(type.getInterfaces()));
    }
  }
}
