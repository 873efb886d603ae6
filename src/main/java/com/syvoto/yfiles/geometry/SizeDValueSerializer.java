/*
 * Writes a SizeD as its width and height joined by a comma, and reads one back from exactly two
 * numbers. The inherited TypedValueSerializer does the joining and splitting; this class gives
 * only the component order and the constructor call.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Class that provides/converts from/to {@link SizeD}
 */
@Deprecated
@Internal
@XamlHelper
public final class SizeDValueSerializer extends TypedValueSerializer<SizeD> {
  public SizeDValueSerializer() {
    super(SizeD.class);
  }

  protected double[] getValues(SizeD value) {
    return new double[]{value.width, value.height};
  }

  /**
   * The two values come in the order getValues writes them, width then height. "10 20" and "10,
   * 20" both parse to two tokens, but "10" or "1,2,3" are rejected here.
   */
  protected SizeD create(Double... values) {
    if (values.length != 2) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    } else {
      return new SizeD(values[0], values[1]);
    }
  }

  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof SizeD;
  }
}
