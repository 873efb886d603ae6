/*
 * Checks that GraphItemTypes.fromName matches constant names regardless of case, compound names
 * with an underscore and NONE included, and returns null for an unknown name.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class GraphItemTypesTest {
  @Test
  void fromNameSearchesAllConstantsIgnoringCase() {
    assertSame(GraphItemTypes.NODE, GraphItemTypes.fromName("node"));
    assertSame(GraphItemTypes.LABEL_OWNER, GraphItemTypes.fromName("Label_Owner"));
    assertSame(GraphItemTypes.NONE, GraphItemTypes.fromName("NONE"));
    assertNull(GraphItemTypes.fromName("stripe"));
  }
}
