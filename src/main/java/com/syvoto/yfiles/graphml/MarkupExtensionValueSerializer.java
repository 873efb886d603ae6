package com.syvoto.yfiles.graphml;

/**
 * The serializer registered for {@link MarkupExtension}s: it converts none of them to or from a
 * string, so that markup extensions are always written as elements with their properties.
 */
final class MarkupExtensionValueSerializer extends ValueSerializer {
  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return false;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return false;
  }
}
