package com.syvoto.yfiles.graphml;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.PropertyInfo;
import com.syvoto.util.typesystem.TypeConverter;

/**
 * Provides the type converter with which the value of a property is written to or read from
 * GraphML.
 */
interface ITypeConverterProvider {
  /**
   * Gets the converter for writing the value of the property of the given object, or
   * <code>null</code> if the value is not written through a converter.
   */
  TypeConverter getTypeConverter(IWriteContext wc, PropertyInfo propertyInfo, Object obj, Class destinationType, ITypeDescriptorContext context);

  /**
   * Gets the converter for reading the value of the property of the given object, or
   * <code>null</code>.
   */
  TypeConverter getTypeConverter(IParseContext pc, PropertyInfo propertyInfo, Object obj, Class destinationType, ITypeDescriptorContext context);
}
