/*
 * Checks that removing through a SkipList iterator, once it has passed the second of two cells,
 * deletes that cell and leaves the first cell, holding 1.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class SkipListTest {
  @Test
  void iteratorRemovesLastElement() {
    SkipList list = new SkipList();
    list.insertCell(1);
    list.insertCell(2);
    Iterator it = list.iterator();
    it.next();
    it.next();
    it.remove();
    assertEquals(1, list.size());
    assertEquals(1, list.firstCell().getInfo());
  }
}
