/*
 * Turns a PointD into the two-element array x, y and builds a PointD back from such values. The
 * base TypedValueSerializer handles the text form, and create is the exact inverse of getValues.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.Locale;

/**
 * Class that provides/converts from/to {@link PointD}
 */
@Deprecated
@Internal
@XamlHelper
public final class PointDValueSerializer extends TypedValueSerializer<PointD> {
  public PointDValueSerializer() {
    super(PointD.class);
  }

  /** @inheritDoc */
  protected double[] getValues(PointD value) {
    return new double[]{value.x, value.y};
  }

  /** @inheritDoc */
  protected PointD create(Double... values) {
    // Exactly two values are required. One or three tokens, for example, end in
    // IllegalArgumentException.
    if (values.length != 2) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    } else {
      // The Double elements are unboxed here, so a null element throws NullPointerException.
      return new PointD(values[0], values[1]);
    }
  }

  /** @inheritDoc */
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof PointD;
  }

  /**
   * Parses a point from its string form, the two coordinates separated by a comma.
   * @param value the string
   * @param locale the locale of the caller; the string form does not depend on it
   * @return the point
   */
  public static PointD getValueFromString(String value, Locale locale) {
    return (PointD) new PointDValueSerializer().convertFromString(value, null);
  }

  /**
   * Gets the string form of a point, the two coordinates separated by a comma.
   * @param point the point
   * @param locale the locale of the caller; the string form does not depend on it
   * @return the string
   */
  public static String getStringValue(PointD point, Locale locale) {
    return new PointDValueSerializer().convertToString(point, null);
  }
}
