/*
 * Tests that pushScope lets a prefix be remapped and popScope brings back the outer mapping.
 */
package com.syvoto.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NamespaceManagerTest {
  @Test
  void nestedScopeHidesAndPopRestoresMappings() {
    NamespaceManager manager = new NamespaceManager(new NameTable());
    manager.addNamespace("y", "urn:a");
    manager.pushScope();
    manager.addNamespace("y", "urn:b");
    assertEquals("urn:b", manager.lookupNamespace("y"));
    // urn:a has no visible prefix while the inner mapping hides y.
    assertNull(manager.lookupPrefix("urn:a"));
    manager.popScope();
    assertEquals("urn:a", manager.lookupNamespace("y"));
    assertEquals("y", manager.lookupPrefix("urn:a"));
    // After the pop, the inner urn:b mapping is gone entirely.
    assertNull(manager.lookupPrefix("urn:b"));
  }
}
