package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Base class of the serializers of the geometry value types. A value is written as its double
 * components, separated by commas, and read back from such a list.
 * @param <T> the value type
 */
@Deprecated
@Internal
@XamlHelper
public abstract class TypedValueSerializer<T> extends ValueSerializer {
  private final Class<T> type;

  /**
   * Creates a serializer for the given value type.
   * @param type the value type
   */
  protected TypedValueSerializer(Class<T> type) {
    this.type = type;
  }

  /**
   * Gets the components of the value, in the order {@link #create(Double...)} takes them.
   * @param value the value
   * @return the components
   */
  protected abstract double[] getValues(T value);

  /**
   * Creates a value from its components.
   * @param values the components
   * @return the value
   */
  protected abstract T create(Double... values);

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return type.isInstance(value);
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    if (value == null) {
      return false;
    }
    try {
      parse(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    double[] values = getValues(type.cast(value));
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(values[i]);
    }
    return sb.toString();
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    return create(parse(value));
  }

  private static Double[] parse(String value) {
    String[] tokens = value.trim().split("\\s*,\\s*|\\s+");
    Double[] values = new Double[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      values[i] = Double.valueOf(tokens[i]);
    }
    return values;
  }
}
