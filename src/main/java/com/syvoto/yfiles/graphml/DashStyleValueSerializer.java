/*
 * Writes a dash style as its dash lengths joined by spaces, then a comma and the offset, and
 * parses that form back. canConvertFromString runs a full parse and reports whether it threw a
 * NumberFormatException. A style with null dashes is written with nothing before the comma, which
 * parse reads back as no dashes.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.DashStyle;

import java.util.List;

/**
 * Converts a {@link DashStyle} from and to a string: the dash lengths separated by spaces, then a
 * comma and the offset, for example <code>"2 2,0"</code>.
 */
@Deprecated
@Internal
@XamlHelper
public final class DashStyleValueSerializer extends ValueSerializer {
  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof DashStyle;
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
    DashStyle style = (DashStyle) value;
    StringBuilder sb = new StringBuilder();
    List<Double> dashes = style.getDashes();
    if (dashes != null) {
      for (int i = 0; i < dashes.size(); i++) {
        if (i > 0) {
          sb.append(' ');
        }
        // StringBuilder writes each length in Java's double form, so a length of 2 appears as
        // "2.0".
        sb.append(dashes.get(i).doubleValue());
      }
    }
    return sb.append(',').append(style.getOffset()).toString();
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    return parse(value);
  }

  private static DashStyle parse(String value) {
    String text = value.trim();
    // The last comma separates dashes from offset: "2 2,0" gives dashes 2 and 2 and offset 0. With
    // no comma, the whole text is dashes and the offset is 0.
    int comma = text.lastIndexOf(',');
    String dashText = comma < 0 ? text : text.substring(0, comma).trim();
    double offset = comma < 0 ? 0 : Double.parseDouble(text.substring(comma + 1).trim());
    String[] tokens = dashText.isEmpty() ? new String[0] : dashText.split("\\s+");
    double[] dashes = new double[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      dashes[i] = Double.parseDouble(tokens[i]);
    }
    return new DashStyle(dashes, offset);
  }
}
