/*
 * Checks that cell ids created separately from the same grid arguments are equal and hash alike,
 * so they work as keys in hashed collections.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PartitionCellIdTest {

  @Test
  void idsMadeSeparatelyForTheSameCellAreEqual() {
    PartitionGrid grid = new PartitionGrid(2, 2);
    PartitionCellId a = grid.createCellId(1, 0);
    PartitionCellId b = grid.createCellId(1, 0);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
  }
}
