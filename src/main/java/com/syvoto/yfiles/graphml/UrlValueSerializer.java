/*
 * Converts URLs to and from strings. Any non-null string is accepted up front, and a malformed one
 * fails only when it is converted.
 */
package com.syvoto.yfiles.graphml;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Converts URLs to and from their external form.
 */
final class UrlValueSerializer extends ValueSerializer {
  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return value != null;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof URL;
  }

  /**
   * @throws IllegalArgumentException if the string is no URL
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    try {
      // The checked MalformedURLException is wrapped as an unchecked IllegalArgumentException
      // because the overridden method declares no checked exceptions.
      return new URL(value);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Not a valid URL: " + value, e);
    }
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    // The cast relies on canConvertToString having accepted only URL instances first.
    return ((URL) value).toExternalForm();
  }
}
