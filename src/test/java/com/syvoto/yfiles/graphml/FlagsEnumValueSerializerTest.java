/*
 * Round-trips combined GraphItemTypes flags through a FlagsEnumValueSerializer, both by the text
 * it writes and by the value's ordinal as a decimal string, and expects an unknown name in a comma
 * list to be rejected.
 */
package com.syvoto.yfiles.graphml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvoto.yfiles.graph.GraphItemTypes;

import org.junit.jupiter.api.Test;

class FlagsEnumValueSerializerTest {
  private final FlagsEnumValueSerializer serializer = new FlagsEnumValueSerializer(GraphItemTypes.class);

  @Test
  void combinedFlagsSurviveTheirStringForm() {
    GraphItemTypes flags = GraphItemTypes.NODE.or(GraphItemTypes.PORT);

    String text = serializer.convertToString(flags, null);

    assertEquals(flags, serializer.convertFromString(text, null));
    assertEquals(flags, serializer.convertFromString(Integer.toString(flags.ordinal()), null));
  }

  @Test
  void unknownNameIsRejected() {
    // One unknown name fails the whole list even though NODE is valid.
    assertThrows(IllegalArgumentException.class, () -> serializer.convertFromString("NODE, NOSUCHFLAG", null));
  }
}
