/*
 * Serializes Paint values by passing every check and conversion to a ColorValueSerializer, so only
 * paints that this serializer accepts can be written, and every value read back is cast to Color.
 */
package com.syvoto.yfiles.graphml;

import javafx.scene.paint.Color;

@XamlHelper
final class PaintValueSerializer2 extends ValueSerializer {
  private final ColorValueSerializer colorSerializer = new ColorValueSerializer();

  public boolean canConvertFromString(String string, IValueSerializerContext context) {
    return colorSerializer.canConvertFromString(string, context);
  }

  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return colorSerializer.canConvertToString(value, context);
  }

  @Override
  public Object convertFromString(String string, IValueSerializerContext context) {
    return (Color) colorSerializer.convertFromString(string, context);
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return colorSerializer.convertToString(value, context);
  }
}
