/*
 * Tests reading and writing a static member reference. The serializer parses a type name followed
 * by a member name into a Property, StaticExtension resolves it to the member's value, and
 * converting back gives the same text. Unknown members, unknown types and an extension without a
 * member must all throw IllegalArgumentException.
 */
package com.syvoto.yfiles.markup.primitives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.Property;

import org.junit.jupiter.api.Test;

class StaticExtensionTest {

  @Test
  void memberReadFromMarkupResolvesToTheStaticValueAndIsWrittenBackTheSameWay() {
    StaticExtensionMemberSerializer serializer = new StaticExtensionMemberSerializer();
    // The text is a fully qualified type name followed by the member name.
    Property member = (Property) serializer.convertFromString("java.lang.Integer.MAX_VALUE", null);

    assertEquals(Integer.MAX_VALUE, new StaticExtension(member).provideValue(ILookup.EMPTY));
    assertEquals("java.lang.Integer.MAX_VALUE", serializer.convertToString(member, null));
  }

  @Test
  void unknownMembersAndMissingMembersAreParseErrors() {
    PropertyValueSerializer serializer = new PropertyValueSerializer();
    // The type exists but has no member of that name.
    assertThrows(IllegalArgumentException.class, () -> serializer.convertFromString("java.lang.Integer.NO_SUCH", null));
    // The type itself cannot be found.
    assertThrows(IllegalArgumentException.class, () -> serializer.convertFromString("no.such.Type.X", null));
    // An extension built without a member cannot provide a value.
    assertThrows(IllegalArgumentException.class, () -> new StaticExtension().provideValue(ILookup.EMPTY));
  }
}
