/*
 * Converts arrows to and from strings by forwarding all four conversion methods to a
 * DictionaryValueSerializer set up for IArrow and DefaultArrow, adding no behavior of its own.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.DictionaryValueSerializer;
import com.syvoto.yfiles.system.IValueSerializerContext;
import com.syvoto.yfiles.system.ValueSerializer;

/**
 * Value serializer for arrows that delegates to a {@link DictionaryValueSerializer}
 * for {@link IArrow} and {@link DefaultArrow}.
 * @deprecated
 */
@Deprecated
public final class ArrowValueSerializer extends ValueSerializer {
  private ValueSerializer dictionarySerializer;

  public ArrowValueSerializer(){
    // The dictionary serializer is built once per instance and reused for every conversion call.
    this.dictionarySerializer = new DictionaryValueSerializer<>(IArrow.class, DefaultArrow.class);
  }
  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return dictionarySerializer.canConvertToString(value, context);
  }
  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return dictionarySerializer.convertToString(value, context);
  }
  @Override
  public Object convertFromString(String valueAsString, IValueSerializerContext context) {
    return dictionarySerializer.convertFromString(valueAsString, context);
  }
  @Override
  public boolean canConvertFromString(String valueAsString, IValueSerializerContext context) {
    return dictionarySerializer.canConvertFromString(valueAsString, context);
  }
}
