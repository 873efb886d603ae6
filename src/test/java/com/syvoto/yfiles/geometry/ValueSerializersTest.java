/*
 * Checks text conversion of geometry values: a PointD converter round trip, the RectD serializer
 * returned by ValueSerializer.getSerializerFor with its token checks, and parsing InsetsD.
 */
package com.syvoto.yfiles.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.graphml.ValueSerializer;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ValueSerializersTest {
  @Test
  void pointConverterRoundTrips() {
    PointDConverter converter = new PointDConverter();
    // Locale.GERMANY uses a comma as decimal separator, so the round trip of 1.5 is checked under
    // that locale.
    Object text = converter.convertTo(null, Locale.GERMANY, new PointD(1.5, -2), String.class);
    assertEquals(new PointD(1.5, -2), converter.convertFrom(null, Locale.GERMANY, text));
  }

  @Test
  void serializerIsFoundThroughTheAnnotationAndChecksTokens() {
    ValueSerializer serializer = ValueSerializer.getSerializerFor(RectD.class);
    assertTrue(serializer instanceof RectDValueSerializer);
    assertEquals(new RectD(1, 2, 3, 4), serializer.convertFromString(serializer.convertToString(new RectD(1, 2, 3, 4), null), null));
    // A non-numeric token is refused up front, three tokens instead of four throw
    // IllegalArgumentException, and spaces after commas are accepted for insets read as left, top,
    // right, bottom.
    assertFalse(serializer.canConvertFromString("1,x,3,4", null));
    assertThrows(IllegalArgumentException.class, () -> serializer.convertFromString("1,2,3", null));
    assertEquals(InsetsD.fromLTRB(1, 2, 3, 4), new InsetsDValueSerializer().convertFromString("1, 2, 3, 4", null));
  }
}
