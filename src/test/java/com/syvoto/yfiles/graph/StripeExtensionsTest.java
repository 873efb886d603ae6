/*
 * Tests the size, insets, leaf, sibling and index computations of StripeExtensions on the
 * hand-built TestTable. Its rows and columns hold only their own size, minimum size and insets.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.InsetsD;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StripeExtensionsTest {
  @Test
  void aParentRowIsAsHighAsItsChildrenPlusItsOwnInsets() {
    TestTable table = new TestTable();
    // Insets are given as left, top, right and bottom: the parent has top 5 and bottom 7 along its
    // length, and 30 on one side across it.
    TestTable.TestRow parent = table.root.add(10, 0, new InsetsD(30, 5, 0, 7));
    TestTable.TestRow first = parent.add(40, 0, new InsetsD(0, 3, 0, 0));
    TestTable.TestRow second = parent.add(5, 20, new InsetsD(0, 0, 0, 2));

    // the second row is smaller than its minimum size, so it takes 20
    assertEquals(5 + 40 + 20 + 7, StripeExtensions.getActualSize(parent));
    // The first row's minimum 0 is raised to its own top inset 3, the second keeps its minimum 20,
    // and the parent's insets 5 and 7 are added.
    assertEquals(5 + 3 + 20 + 7, StripeExtensions.getEffectiveMinSize(parent));
    // along the row the insets of the first and last child add up, across it only its own count
    assertEquals(new InsetsD(30, 8, 0, 9), StripeExtensions.getActualInsets(parent));
    // parent has children, so it is not a leaf; the leaves are first and second in the order they
    // were added.
    assertEquals(Arrays.asList(first, second), StripeExtensions.getLeaves(table.getRootRow()));
  }

  @Test
  void theSiblingLeavesOfAStripeLieOutsideOfIt() {
    TestTable table = new TestTable();
    TestTable.TestColumn a = table.rootColumn.add(10, 0, new InsetsD());
    TestTable.TestColumn b = table.rootColumn.add(10, 0, new InsetsD());
    TestTable.TestColumn b1 = b.add(10, 0, new InsetsD());
    TestTable.TestColumn c = table.rootColumn.add(10, 0, new InsetsD());

    // b's siblings are a and c, both leaves; b1 lies inside b and is excluded.
    assertEquals(Arrays.asList(a, c), StripeExtensions.getSiblingLeaves(b));
    // For c, the sibling b is replaced by its leaf b1.
    assertEquals(Arrays.asList(a, b1), StripeExtensions.getSiblingLeaves(c));
    // c is the third child added, so its index is 2; the root column has no owner and answers -1.
    assertEquals(2, StripeExtensions.getIndex(c));
    assertEquals(-1, StripeExtensions.getIndex(table.rootColumn));
  }
}
