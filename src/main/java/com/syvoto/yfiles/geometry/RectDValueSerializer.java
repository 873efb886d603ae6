/*
 * Writes a RectD as its x, y, width and height joined by commas, and reads one back from four such
 * numbers. The inherited TypedValueSerializer does the joining and splitting; this class supplies
 * only the component order and the constructor call.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Class that provides/converts from/to {@link RectD}
 */
@Deprecated
@Internal
@XamlHelper
public final class RectDValueSerializer extends TypedValueSerializer<RectD> {
  public RectDValueSerializer() {
    super(RectD.class);
  }

  protected double[] getValues(RectD value) {
    return new double[]{value.x, value.y, value.width, value.height};
  }

  /**
   * Takes the components in the order getValues writes them. A text such as "1,2,3" still parses,
   * but it is rejected here with an IllegalArgumentException because it yields three tokens, not
   * four.
   */
  protected RectD create(Double... values) {
    if (values.length != 4) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    } else {
      return new RectD(values[0], values[1], values[2], values[3]);
    }
  }

  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof RectD;
  }
}
