package com.syvoto.yfiles.system;

import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.RadialGradient;

/**
 * Converts paints to and from strings. Colors take the form of the {@link ColorValueSerializer};
 * gradients take their CSS form, such as <code>linear-gradient(to right, red, blue)</code>. Image
 * patterns have no string form.
 */
public final class PaintValueSerializer extends ValueSerializer {
  private final ColorValueSerializer colorSerializer = new ColorValueSerializer();

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof Color || value instanceof LinearGradient || value instanceof RadialGradient;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return true;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    if (value instanceof Color) {
      return colorSerializer.convertToString(value, context);
    }
    if (value instanceof LinearGradient || value instanceof RadialGradient) {
      // the gradients print themselves in the CSS form that Paint.valueOf reads
      return value.toString();
    }
    return super.convertToString(value, context);
  }

  /**
   * Reads a gradient in CSS form; any other string is read as a color.
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    String trimmed = value.trim();
    if (trimmed.startsWith("linear-gradient") || trimmed.startsWith("radial-gradient")) {
      return Paint.valueOf(trimmed);
    }
    return colorSerializer.convertFromString(trimmed, context);
  }
}
