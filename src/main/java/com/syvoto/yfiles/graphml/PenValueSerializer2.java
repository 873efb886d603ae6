package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.view.Pen;

import javafx.scene.paint.Paint;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

/**
 * Converts simple pens to and from strings of the form <code>paint;thickness</code>, like the
 * older generation's pen serializer. A pen with dashes, or with a line cap, line join, miter limit
 * or stroke type other than the defaults, is not converted to a string.
 */
final class PenValueSerializer2 extends ValueSerializer {
  private final PaintValueSerializer2 paintSerializer = new PaintValueSerializer2();

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return value != null;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    if (!(value instanceof Pen)) {
      return false;
    }
    Pen pen = (Pen) value;
    return paintSerializer.canConvertToString(pen.getPaint(), context)
        && (pen.getDashStyle() == null || pen.getDashStyle().getDashes().isEmpty())
        && pen.getLineCap() == StrokeLineCap.BUTT
        && pen.getLineJoin() == StrokeLineJoin.MITER
        && pen.getMiterLimit() == 10
        && pen.getStrokeType() == StrokeType.CENTERED;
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
   * @throws NumberFormatException if the thickness is not a number
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    int separator = value.lastIndexOf(';');
    if (separator < 0) {
      return new Pen((Paint) paintSerializer.convertFromString(value, context));
    }
    Paint paint = (Paint) paintSerializer.convertFromString(value.substring(0, separator), context);
    return new Pen(paint, Double.parseDouble(value.substring(separator + 1).trim()));
  }
}
