/*
 * Checks that size of an AllPathsCursor counts only paths the filter accepts: of s to t and s to m
 * to t, only the two-edge path passes.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FindAllPathsTest {
  @Test
  void filteredCursorSizeCountsOnlyAcceptedPaths() {
    Graph g = new Graph();
    Node s = g.createNode();
    Node m = g.createNode();
    Node t = g.createNode();
    g.createEdge(s, t);
    g.createEdge(s, m);
    g.createEdge(m, t);
    IFilter longOnly = o -> ((EdgeList) o).size() > 1;
    ICursor paths = new FindAllPaths.AllPathsCursor(g, s, t, true, longOnly);
    assertEquals(1, paths.size());
  }
}
