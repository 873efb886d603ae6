package com.syvoto.yfiles.system;

import java.lang.reflect.Type;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Base class of the converters between values and their string form in markup. The base class converts
 * nothing; subclasses override the pairs of methods for the directions they support.
 */
public abstract class ValueSerializer {
  /**
   * Returns whether the value can be converted to a string.
   */
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return false;
  }

  /**
   * Returns whether the string can be converted to a value.
   */
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return false;
  }

  /**
   * Converts the value to a string.
   * @throws UnsupportedOperationException if this serializer cannot.
   */
  public String convertToString(Object value, IValueSerializerContext context) {
    throw new UnsupportedOperationException(getClass().getName() + " cannot convert " + value + " to a string.");
  }

  /**
   * Converts the string to a value.
   * @throws UnsupportedOperationException if this serializer cannot.
   */
  public Object convertFromString(String value, IValueSerializerContext context) {
    throw new UnsupportedOperationException(getClass().getName() + " cannot convert \"" + value + "\" to a value.");
  }

  /**
   * Returns the serializer for values of the given type: the one the context provides if any, else a
   * built-in one for colors, paints and pens, else <code>null</code>.
   */
  public static ValueSerializer getSerializerFor(Type type, IValueSerializerContext context) {
    if (context != null) {
      ValueSerializer serializer = context.getValueSerializerFor(type);
      if (serializer != null) {
        return serializer;
      }
    }
    if (type == Color.class) {
      return new ColorValueSerializer();
    }
    if (type == Paint.class) {
      return new PaintValueSerializer();
    }
    if (type == Pen.class) {
      return new PenValueSerializer();
    }
    return null;
  }
}
