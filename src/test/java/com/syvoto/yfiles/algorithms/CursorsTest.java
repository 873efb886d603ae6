/*
 * Checks that a cursor concatenating two graphs' node cursors crosses the seam between them in
 * both directions. It is also checked right after changing direction.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CursorsTest {
  @Test
  void concatenationHandsOverAtTheRightEnd() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Graph h = new Graph();
    Node c = h.createNode();
    h.createNode();
    ICursor cursor = Cursors.concatenate(g.getNodeCursor(), h.getNodeCursor());

    // forward again after stepping back into the first part
    cursor.toLast();
    // From the last node, two prev steps land on b in the first part, and next must cross back to
    // c.
    cursor.prev();
    cursor.prev();
    assertSame(b, cursor.current());
    cursor.next();
    assertSame(c, cursor.current());

    // backward again after walking forward into the second part
    cursor.toFirst();
    // Two next steps from a reach c; prev must then cross back into the first part, and past a the
    // cursor is no longer ok.
    cursor.next();
    cursor.next();
    assertSame(c, cursor.current());
    cursor.prev();
    assertSame(b, cursor.current());
    cursor.prev();
    assertSame(a, cursor.current());
    cursor.prev();
    assertFalse(cursor.ok());
  }
}
