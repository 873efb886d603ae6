/*
 * Tests the converters TypeDescriptor returns for Color, Integer and an enum, in both directions.
 */
package com.syvoto.util.typesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.util.annotation.SerializationVisibilityType;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class TypeDescriptorTest {
  @Test
  void colorsAreConvertedByNameAndHex() {
    TypeConverter converter = TypeDescriptor.getConverter(Color.class);
    assertEquals(Color.RED, converter.convertFrom("red"));
    // The hex form puts alpha first: 80 is an alpha of 128, then FF, 80 and 00 give red 255, green
    // 128 and blue 0.
    assertEquals(Color.rgb(255, 128, 0, 128 / 255.0), converter.convertFrom("#80FF8000"));
    // A named color is written back as its capitalized name, so red returns as Red.
    assertEquals("Red", converter.convertToString(Color.RED));
    assertEquals("#80FF8000", converter.convertToString(Color.rgb(255, 128, 0, 128 / 255.0)));
  }

  @Test
  void simpleTypesAreConvertedFromStrings() {
    assertEquals(42, TypeDescriptor.getConverter(Integer.class).convertFrom("42"));
    // Lowercase hidden reads as HIDDEN, while output uses the constant's exact name.
    assertSame(SerializationVisibilityType.HIDDEN, TypeDescriptor.getConverter(SerializationVisibilityType.class).convertFrom("hidden"));
    assertEquals("HIDDEN", TypeDescriptor.getConverter(SerializationVisibilityType.class).convertToString(SerializationVisibilityType.HIDDEN));
  }
}
