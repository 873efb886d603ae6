package com.syvoto.yfiles.system;

import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

/**
 * Converts simple pens to and from strings of the form <code>paint;thickness</code>, such as
 * <code>Red;2.0</code>; the paint takes the form of the {@link PaintValueSerializer}. A pen with
 * dashes or other than the default caps, joins, miter limit or stroke type has no string form.
 */
public final class PenValueSerializer extends ValueSerializer {
  private final PaintValueSerializer paintSerializer = new PaintValueSerializer();

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    if (!(value instanceof Pen)) {
      return false;
    }
    Pen pen = (Pen) value;
    return paintSerializer.canConvertToString(pen.getPaint(), context)
        && (pen.getDashStyle() == null || pen.getDashStyle().getDashes().length == 0)
        && pen.getLineCap() == StrokeLineCap.BUTT
        && pen.getLineJoin() == StrokeLineJoin.MITER
        && pen.getMiterLimit() == 10
        && pen.getStrokeType() == StrokeType.CENTERED;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return true;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    if (!canConvertToString(value, context)) {
      return super.convertToString(value, context);
    }
    Pen pen = (Pen) value;
    return paintSerializer.convertToString(pen.getPaint(), context) + ";" + pen.getThickness();
  }

  /**
   * Reads a pen; without a thickness part the pen is 1 thick.
   * @throws NumberFormatException if the thickness is not a number.
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    int separator = value.lastIndexOf(';');
    if (separator < 0) {
      return new Pen((javafx.scene.paint.Paint) paintSerializer.convertFromString(value, context));
    }
    javafx.scene.paint.Paint paint = (javafx.scene.paint.Paint) paintSerializer.convertFromString(value.substring(0, separator), context);
    return new Pen(paint, Double.parseDouble(value.substring(separator + 1).trim()));
  }
}
