/*
 * Converts InsetsD values to and from an array of four doubles for GraphML value serialization.
 * getValues and create use the same order (left, top, right, bottom), so the values one writes,
 * the other reads back.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Class that provides/converts from/to {@link InsetsD}
 */
@Deprecated
@Internal
@XamlHelper
public final class InsetsDValueSerializer extends TypedValueSerializer<InsetsD> {
  public InsetsDValueSerializer() {
    super(InsetsD.class);
  }

  protected double[] getValues(InsetsD value) {
    return new double[]{value.left, value.top, value.right, value.bottom};
  }

  /**
   * Needs exactly four values; any other count, such as three, throws instead of guessing the
   * missing sides.
   */
  protected InsetsD create(Double... values) {
    if (values.length != 4) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    } else {
      return new InsetsD(values[0], values[1], values[2], values[3]);
    }
  }

  /**
   * A null value or any other type is reported as not convertible.
   */
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof InsetsD;
  }
}
