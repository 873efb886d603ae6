/*
 * Round-trips classes as text. Class.getName gives names that Class.forName accepts again, nested
 * classes included, for example a.b.Outer$Inner.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * For internal use only.
 * <p>
 * Converts a {@link Class} to its full name and a full name back to the class.
 */
@Deprecated
@Internal @XamlHelper
public class TypeValueSerializer extends ValueSerializer
{
  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof Class;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return ((Class) value).getName();
  }

  @Override
  public boolean canConvertFromString(String text, IValueSerializerContext context) {
    // Rejects null, empty and whitespace-only text.
    return text != null && text.trim().length() > 0;
  }

  @Override
  public Object convertFromString(String text, IValueSerializerContext context) {
    try {
      // The text is trimmed so that padding from markup does not break the lookup. Passing false
      // keeps static initializers from running, and the thread's context class loader does the
      // lookup. Null text reaches trim and throws NullPointerException, because
      // canConvertFromString is not checked here.
      return Class.forName(text.trim(), false, Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException e) {
      // An unknown name is reported as IllegalArgumentException, the same as in
      // PropertyValueSerializer.
      throw new IllegalArgumentException("Unknown type " + text, e);
    }
  }
}
