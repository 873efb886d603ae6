package com.syvoto.yfiles.graphml;

/**
 * Converts colors to and from their names and <code>#AARRGGBB</code> strings, in the same forms as
 * the older generation's {@link com.syvoto.yfiles.system.ColorValueSerializer}, which does the
 * conversion.
 */
final class ColorValueSerializer extends ValueSerializer {
  private final com.syvoto.yfiles.system.ColorValueSerializer colors = new com.syvoto.yfiles.system.ColorValueSerializer();

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return colors.canConvertFromString(value, null);
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return colors.canConvertToString(value, null);
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    return colors.convertFromString(value, null);
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return colors.convertToString(value, null);
  }
}
