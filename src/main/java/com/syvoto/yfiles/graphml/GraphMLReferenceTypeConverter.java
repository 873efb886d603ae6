package com.syvoto.yfiles.graphml;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;

import java.util.Locale;

/**
 * Converts a value that is kept as a shared resource into the markup that references it, whatever
 * the value is.
 */
final class GraphMLReferenceTypeConverter extends TypeConverter {
  private final IReferenceHandle handle;

  GraphMLReferenceTypeConverter(IReferenceHandle handle) {
    this.handle = handle;
  }

  @Override
  public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
    return destinationType == String.class;
  }

  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
    return ReferenceWriter.toMarkup(handle);
  }
}
