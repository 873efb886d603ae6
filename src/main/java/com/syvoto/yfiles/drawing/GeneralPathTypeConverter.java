/*
 * Turns a GeneralPath into a GeneralPathMarkupExtension when a MarkupExtension is requested. Every
 * other destination type, and any value that is not a GeneralPath, is handed to the base
 * TypeConverter.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Converts {@link GeneralPath}s to the {@link GeneralPathMarkupExtension} that recreates them.
 */
public class GeneralPathTypeConverter extends TypeConverter {
  @Override
  public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
    return destinationType == MarkupExtension.class || super.canConvertTo(context, destinationType);
  }

  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
    // Both conditions must hold, so a MarkupExtension request with a null or non-path value goes
    // to the base class.
    if (destinationType == MarkupExtension.class && value instanceof GeneralPath) {
      return new GeneralPathMarkupExtension((GeneralPath) value);
    }
    return super.convertTo(context, culture, value, destinationType);
  }
}
