package com.syvoto.yfiles.graphml;

import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * Converts fonts to and from strings of the form <code>family,size,style</code>, for example
 * <code>Arial,12.0,Bold Italic</code>; the style is the font's style name, of which the words
 * <code>Bold</code> and <code>Italic</code> are read back.
 */
final class FontValueSerializer extends ValueSerializer {
  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    if (value == null) {
      return false;
    }
    String[] parts = value.split(",");
    if (parts.length < 2 || parts.length > 3) {
      return false;
    }
    try {
      Double.parseDouble(parts[1].trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof Font && !((Font) value).getFamily().contains(",");
  }

  /**
   * @throws IllegalArgumentException if the string has not the form <code>family,size[,style]</code>
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    if (!canConvertFromString(value, context)) {
      throw new IllegalArgumentException("Not a valid font: " + value);
    }
    String[] parts = value.split(",");
    String style = parts.length > 2 ? parts[2].trim() : "";
    FontWeight weight = style.contains("Bold") ? FontWeight.BOLD : FontWeight.NORMAL;
    FontPosture posture = style.contains("Italic") ? FontPosture.ITALIC : FontPosture.REGULAR;
    return Font.font(parts[0].trim(), weight, posture, Double.parseDouble(parts[1].trim()));
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    Font font = (Font) value;
    return font.getFamily() + "," + font.getSize() + "," + font.getStyle();
  }
}
