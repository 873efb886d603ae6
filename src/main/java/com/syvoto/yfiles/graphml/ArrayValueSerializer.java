/*
 * Converts arrays to text and back, using the serializer the context gives for the component type.
 * Writing turns each element into its own text and joins the texts with commas. Reading splits on
 * commas and fills a new array of that type. Both can-convert checks answer false when that
 * element serializer is missing.
 */
package com.syvoto.yfiles.graphml;

import java.lang.reflect.Array;

/**
 * Converts arrays to and from the string forms of their elements, separated by commas, using the
 * context's serializer for the element type.
 * @param <T> the type of the elements
 */
final class ArrayValueSerializer<T> extends ValueSerializer {
  private final Class<T> componentType;

  ArrayValueSerializer(Class<T> componentType) {
    this.componentType = componentType;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    ValueSerializer elements = getSerializerFor(componentType, context);
    if (value == null || elements == null) {
      return false;
    }
    for (String part : split(value)) {
      if (!elements.canConvertFromString(part, context)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    ValueSerializer elements = getSerializerFor(componentType, context);
    if (value == null || !value.getClass().isArray() || elements == null) {
      return false;
    }
    for (int i = 0; i < Array.getLength(value); i++) {
      Object element = Array.get(value, i);
      // An element whose text holds a comma would be split into two parts on reading, so such
      // arrays are refused to keep the element count intact.
      if (!elements.canConvertToString(element, context) || elements.convertToString(element, context).contains(",")) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    ValueSerializer elements = getSerializerFor(componentType, context);
    String[] parts = split(value);
    Object result = Array.newInstance(componentType, parts.length);
    for (int i = 0; i < parts.length; i++) {
      Array.set(result, i, elements.convertFromString(parts[i], context));
    }
    return result;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    ValueSerializer elements = getSerializerFor(componentType, context);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < Array.getLength(value); i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(elements.convertToString(Array.get(value, i), context));
    }
    return sb.toString();
  }

  private static String[] split(String value) {
    // Blank text means an empty array; without this check "".split(",") would give one empty part.
    if (value.trim().isEmpty()) {
      return new String[0];
    }
    // Parts are trimmed, so " 1, 2" gives "1" and "2"; String.split drops trailing empty parts, so
    // "1,2," gives two.
    String[] parts = value.split(",");
    for (int i = 0; i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }
}
