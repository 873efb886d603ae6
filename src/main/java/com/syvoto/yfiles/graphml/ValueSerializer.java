package com.syvoto.yfiles.graphml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

/**
 * Converts values from and to strings. This base class converts nothing; subclasses override the
 * methods for the values they support. It is a {@link com.syvoto.yfiles.system.ValueSerializer}, too:
 * called with a context of that generation, it converts as with a GraphML context when the context
 * is one.
 */
public class ValueSerializer extends com.syvoto.yfiles.system.ValueSerializer {
  /**
   * Creates a serializer.
   */
  public ValueSerializer() {
  }

  /**
   * Checks whether the string can be converted to a value.
   * @param value the string
   * @param context the context of the conversion
   * @return <code>false</code>; subclasses that can convert return <code>true</code>
   */
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return false;
  }

  /**
   * Checks whether the value can be converted to a string.
   * @param value the value
   * @param context the context of the conversion
   * @return <code>false</code>; subclasses that can convert return <code>true</code>
   */
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return false;
  }

  /**
   * Converts the string to a value.
   * @param value the string
   * @param context the context of the conversion
   * @return the value
   * @throws UnsupportedOperationException if this serializer cannot convert the string
   */
  public Object convertFromString(String value, IValueSerializerContext context) {
    throw new UnsupportedOperationException(getClass().getName() + " cannot convert from string: " + value);
  }

  /**
   * Converts the value to a string.
   * @param value the value
   * @param context the context of the conversion
   * @return the string
   * @throws UnsupportedOperationException if this serializer cannot convert the value
   */
  public String convertToString(Object value, IValueSerializerContext context) {
    throw new UnsupportedOperationException(getClass().getName() + " cannot convert to string: " + value);
  }

  @Override
  public boolean canConvertFromString(String value, com.syvoto.yfiles.system.IValueSerializerContext context) {
    return context instanceof IValueSerializerContext && canConvertFromString(value, (IValueSerializerContext) context);
  }

  @Override
  public boolean canConvertToString(Object value, com.syvoto.yfiles.system.IValueSerializerContext context) {
    return context instanceof IValueSerializerContext && canConvertToString(value, (IValueSerializerContext) context);
  }

  @Override
  public Object convertFromString(String value, com.syvoto.yfiles.system.IValueSerializerContext context) {
    return context instanceof IValueSerializerContext
        ? convertFromString(value, (IValueSerializerContext) context) : super.convertFromString(value, context);
  }

  @Override
  public String convertToString(Object value, com.syvoto.yfiles.system.IValueSerializerContext context) {
    return context instanceof IValueSerializerContext
        ? convertToString(value, (IValueSerializerContext) context) : super.convertToString(value, context);
  }

  /**
   * Gets the serializer that the {@link GraphML} annotation of the type names.
   * @param type the type
   * @return a new instance of the serializer, or <code>null</code> if the type names none
   */
  public static ValueSerializer getSerializerFor(Type type) {
    if (!(type instanceof Class)) {
      return null;
    }
    GraphML graphML = ((Class<?>) type).getAnnotation(GraphML.class);
    if (graphML == null || graphML.valueSerializer() == ValueSerializer.class) {
      return null;
    }
    try {
      return graphML.valueSerializer().getDeclaredConstructor().newInstance();
    } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
      throw new IllegalStateException("Cannot create the value serializer for " + type, e);
    }
  }

  /**
   * Gets the serializer for the type: the one the context uses for it, else the one the
   * {@link GraphML} annotation of the type names.
   * @param type the type
   * @param context the context of the conversion, or <code>null</code>
   * @return the serializer, or <code>null</code> if there is none
   * @see #getSerializerFor(Type)
   */
  public static ValueSerializer getSerializerFor(Type type, IValueSerializerContext context) {
    ValueSerializer serializer = context != null ? context.getValueSerializerFor(type) : null;
    return serializer != null ? serializer : getSerializerFor(type);
  }
}
