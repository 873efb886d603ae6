/*
 * Converts arrow values to and from strings by forwarding each of its four conversion methods to
 * one MapValueSerializer typed with IArrow for both type parameters. The class has no state beyond
 * that delegate, so each answer is whatever the delegate returns for the same value and context.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.MapValueSerializer;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Value serializer for {@link IArrow} instances.
 */
@Deprecated
@Internal
@XamlHelper
public final class ArrowValueSerializer extends ValueSerializer {

  /**
   * Created once per instance and shared by every conversion call, so its behavior decides all
   * results.
   */
  private ValueSerializer mapSerializer = new MapValueSerializer<IArrow, IArrow>(IArrow.class, IArrow.class);

  @XamlHelper
  public ArrowValueSerializer() {
  }

  @Override
  @XamlHelper
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return mapSerializer.canConvertToString(value, context);
  }

  @Override
  @XamlHelper
  public String convertToString(Object value, IValueSerializerContext context) {
    return mapSerializer.convertToString(value, context);
  }

  @Override
  @XamlHelper
  public Object convertFromString(String value, IValueSerializerContext context) {
    return mapSerializer.convertFromString(value, context);
  }

  @Override
  @XamlHelper
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return mapSerializer.canConvertFromString(value, context);
  }
}
