/*
 * Adapts PointD to the TypeConverter protocol for String conversion only, in both directions.
 * Parsing and formatting are both handed to PointDValueSerializer together with the caller's
 * locale, so both directions stay consistent with GraphML serialization.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;

import java.util.Locale;

/**
 * Converter for {@link PointD}.
 * It converts this point type to and from {@link String}.
 */
public final class PointDConverter extends TypeConverter
{
  public PointDConverter() {
  }

  /** @inheritDoc */
  public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType)
  {
    return sourceType == String.class;
  }

  /** @inheritDoc */
  public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType)
  {
    return destinationType == String.class;
  }

  /** @inheritDoc */
  public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value)
  {
    // The value is cast to String without a check, so passing any other type throws
    // ClassCastException.
    return PointDValueSerializer.getValueFromString((String) value, culture);
  }

  /** @inheritDoc */
  public Object convertTo(
      ITypeDescriptorContext context, Locale culture, Object value, Class destinationType)
  {
    // The cast runs before the destination check, so value must be a PointD even when a non-String
    // destination is requested.
    PointD point = (PointD) value;
    if (destinationType == String.class) {
      return PointDValueSerializer.getStringValue(point, culture);
    }
    else {
      return super.convertTo(context, culture, value, destinationType);
    }
  }
}
