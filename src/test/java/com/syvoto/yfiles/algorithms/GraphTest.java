/*
 * Tests the core graph structure: node and edge links and indices, and removal and reinsertion
 * that keep node map data. It also covers moving edges with changeEdge and moveToLast, YList and
 * cursors under removal, cheapest paths, and connected and biconnected components.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GraphTest {

  @Test
  void createdNodesAndEdgesLinkBothWays() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    // a gets two outgoing edges in creation order and one incoming edge, from c.
    Edge ab = g.createEdge(a, b);
    Edge ac = g.createEdge(a, c);
    Edge ca = g.createEdge(c, a);

    assertEquals(3, g.nodeCount());
    assertEquals(3, g.edgeCount());
    assertEquals(2, a.outDegree());
    assertEquals(1, a.inDegree());
    assertSame(ab, a.firstOutEdge());
    assertSame(ac, ab.nextOutEdge());
    assertSame(ca, a.firstInEdge());
    assertSame(ac, a.getEdgeTo(c));
    assertSame(ca, a.getEdgeFrom(c));
    // getEdgeTo follows direction only, so asking for an edge from b to a finds nothing though ab
    // exists.
    assertNull(b.getEdgeTo(a));
    // Node indices follow creation order from 0.
    assertArrayEquals(new int[]{0, 1, 2}, new int[]{a.index(), b.index(), c.index()});
  }

  @Test
  void removedNodeTakesItsEdgesAndComesBackWithData() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Edge ab = g.createEdge(a, b);
    Edge bc = g.createEdge(b, c);
    INodeMap map = g.createNodeMap();
    // The value stored for b must still be there after b is removed and reinserted.
    map.setInt(b, 42);

    // Removing b also removes ab and bc, detaches b from g and renumbers c to index 1.
    g.removeNode(b);
    assertEquals(2, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertNull(b.getGraph());
    assertEquals(0, a.degree());
    assertEquals(1, c.index());

    // b comes back at the end with index 2, and its edges come back one by one through
    // reInsertEdge.
    g.reInsertNode(b);
    g.reInsertEdge(ab);
    g.reInsertEdge(bc);
    assertEquals(2, g.edgeCount());
    assertSame(bc, b.getEdgeTo(c));
    assertEquals(2, b.index());
    assertEquals(42, map.getInt(b));
    g.disposeNodeMap(map);
  }

  @Test
  void changeEdgeMovesEdgeBeforeReference() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Edge ab = g.createEdge(a, b);
    Edge ac = g.createEdge(a, c);
    Edge cb = g.createEdge(c, b);

    // cb's source becomes a, placed before ab among a's outgoing edges, while its target stays b.
    // So c loses its only outgoing edge and ac ends a's list.
    g.changeEdge(cb, a, ab, GraphElementInsertion.BEFORE, b, null, GraphElementInsertion.AFTER);
    assertSame(a, cb.source());
    assertSame(cb, a.firstOutEdge());
    assertSame(ac, a.lastOutEdge());
    assertEquals(0, c.outDegree());
  }

  @Test
  void listsAndCursorsKeepOrderAndSurviveRemoval() {
    YList list = new YList();
    list.addLast("b");
    list.addLast("c");
    // push adds at the front, so the list reads a, b, c.
    list.push("a");
    assertEquals("[a, b, c]", list.toString());

    StringBuilder seen = new StringBuilder();
    for (ICursor c = list.cursor(); c.ok(); c.next()) {
      seen.append(c.current());
      if ("b".equals(c.current())) {
        // Removing the current element mid-walk still lets next reach c, so the cursor outlives
        // removal of its own element.
        list.removeAt(c);
      }
    }
    assertEquals("abc", seen.toString());
    assertEquals("[a, c]", list.toString());
    assertEquals("a", list.pop());
    assertEquals("c", list.popLast());
    assertTrue(list.isEmpty());

    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    // Removing and reinserting a moves it to the end, so b now comes first with index 0.
    g.removeNode(a);
    g.reInsertNode(a);
    INodeCursor nc = g.getNodeCursor();
    assertSame(b, nc.node());
    // With two nodes, two cyclicNext steps wrap from b back to b.
    nc.cyclicNext();
    nc.cyclicNext();
    assertSame(b, nc.node());
    assertEquals(0, b.index());
  }

  @Test
  void dijkstraFindsCheapestPath() {
    Graph g = new Graph();
    Node s = g.createNode();
    Node m = g.createNode();
    Node t = g.createNode();
    Edge direct = g.createEdge(s, t);
    Edge sm = g.createEdge(s, m);
    Edge mt = g.createEdge(m, t);
    // Costs are indexed by edge index: the direct edge costs 5 and the route through m costs 1
    // plus 2, so 3, so the two-edge path wins.
    double[] costs = new double[3];
    costs[direct.index()] = 5;
    costs[sm.index()] = 1;
    costs[mt.index()] = 2;

    EdgeList path = ShortestPaths.singleSourceSingleSink(g, s, t, true, costs);
    assertArrayEquals(new Edge[]{sm, mt}, path.toEdgeArray());
  }

  @Test
  void componentsAndBiconnectedComponentsAreFound() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Node d = g.createNode();
    Node e = g.createNode();
    g.createEdge(a, b);
    g.createEdge(b, c);
    g.createEdge(c, a);
    g.createEdge(c, d);

    // a, b, c and d form one component of 4 nodes, and e alone forms the second.
    NodeList[] components = GraphConnectivity.connectedComponents(g);
    assertEquals(2, components.length);
    assertEquals(4, components[0].size());
    assertSame(e, components[1].firstNode());

    INodeMap cutNodes = Maps.createHashedNodeMap();
    IEdgeMap componentIds = Maps.createHashedEdgeMap();
    // The triangle a, b, c is one biconnected component and edge c to d another; c joins them and
    // is marked a cut node, a is not.
    assertEquals(2, GraphConnectivity.biconnectedComponents(g, componentIds, cutNodes));
    assertTrue(cutNodes.getBool(c));
    assertFalse(cutNodes.getBool(a));
  }

  @Test
  void moveToLastKeepsEdgeCount() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    Edge first = g.createEdge(a, b);
    Edge second = g.createEdge(b, a);
    // moveToLast reorders the edges without changing their count: first now follows second.
    g.moveToLast(first);
    assertEquals(2, g.edgeCount());
    assertArrayEquals(new Edge[]{second, first}, g.getEdgeArray());
  }
}
