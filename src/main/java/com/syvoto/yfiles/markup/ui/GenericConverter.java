/*
 * Adds one target type to the base TypeConverter. Values that are IMarkupExtensionFactory
 * instances are turned into MarkupExtensions by their own factory method with the given context;
 * all other requests go to the base class.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Converts the {@link IMarkupExtensionFactory}s to their markup extensions.
 */
public class GenericConverter extends TypeConverter {
  @Override
  public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
    // MarkupExtension is always claimed here, even though convertTo can only deliver it for
    // factory values.
    return destinationType == MarkupExtension.class || super.canConvertTo(context, destinationType);
  }

  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
    // A value that is not a factory falls through to the base class even when MarkupExtension is
    // the requested type.
    if (destinationType == MarkupExtension.class && value instanceof IMarkupExtensionFactory) {
      return ((IMarkupExtensionFactory) value).createMarkupExtension(context);
    }
    return super.convertTo(context, culture, value, destinationType);
  }
}
