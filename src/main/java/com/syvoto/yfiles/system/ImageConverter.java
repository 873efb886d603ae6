package com.syvoto.yfiles.system;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;

import java.util.Locale;

import javafx.scene.image.Image;

/**
 * Converts images to and from the URL they were loaded from.
 */
public class ImageConverter extends TypeConverter {
  @Override
  public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
    return sourceType == String.class;
  }

  /**
   * Loads the image from the URL the string holds.
   */
  @Override
  public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
    if (value instanceof String) {
      return new Image((String) value);
    }
    return super.convertFrom(context, culture, value);
  }

  /**
   * Converts an image to the URL it was loaded from.
   * @throws IllegalArgumentException if the image was not loaded from a URL.
   */
  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
    if (targetType == String.class && value instanceof Image) {
      String url = ((Image) value).getUrl();
      if (url == null) {
        throw new IllegalArgumentException("The image was not loaded from a URL and has no string form.");
      }
      return url;
    }
    return super.convertTo(context, culture, value, targetType);
  }
}
