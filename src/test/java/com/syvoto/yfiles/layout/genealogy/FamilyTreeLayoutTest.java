/*
 * Checks that the family-tree layout, which gets each node's type through a data provider, stacks
 * generations downward and puts each family node between the partners it joins. Partners link to a
 * family node by edges into it, and the family node links to its children by edges out of it.
 */
package com.syvoto.yfiles.layout.genealogy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class FamilyTreeLayoutTest {

  /**
   * Family nodes get 10 by 10 and persons 60 by 30, and the type goes into the map that the layout
   * reads.
   */
  private static Node node(DefaultLayoutGraph graph, INodeMap types, FamilyType type) {
    Node n = graph.createNode();
    graph.setSize(n, type == FamilyType.FAMILY ? 10 : 60, type == FamilyType.FAMILY ? 10 : 30);
    types.set(n, type);
    return n;
  }

  /**
   * Two parents joined by a family node with two children, one of whom has a family of their own
   * with a partner and a child: each generation lies below the one before it, and the family node
   * stands between the partners.
   */
  @Test
  void generationsLieBelowTheirParents() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    INodeMap types = graph.createNodeMap();
    // The map must be registered under the layout's key before applyLayout runs, or the layout has
    // no types to read.
    graph.addDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY, types);

    Node father = node(graph, types, FamilyType.MALE);
    Node mother = node(graph, types, FamilyType.FEMALE);
    Node family = node(graph, types, FamilyType.FAMILY);
    Node son = node(graph, types, FamilyType.MALE);
    Node daughter = node(graph, types, FamilyType.FEMALE);
    Node wife = node(graph, types, FamilyType.FEMALE);
    Node sonsFamily = node(graph, types, FamilyType.FAMILY);
    Node grandchild = node(graph, types, FamilyType.MALE);
    graph.createEdge(father, family);
    graph.createEdge(mother, family);
    graph.createEdge(family, son);
    graph.createEdge(family, daughter);
    // The son is a child in the first family and a partner in the second, which links the two
    // generations.
    graph.createEdge(son, sonsFamily);
    graph.createEdge(wife, sonsFamily);
    graph.createEdge(sonsFamily, grandchild);

    new FamilyTreeLayout().applyLayout(graph);

    double parents = graph.getCenterY(father);
    // Centers within 1 of each other count as one generation.
    assertTrue(Math.abs(parents - graph.getCenterY(mother)) < 1, "partners in one generation");
    // More than 30 below means more than the height of a person node, so the son cannot share a
    // row with his parents.
    assertTrue(graph.getCenterY(son) > parents + 30, "son below his parents");
    assertTrue(Math.abs(graph.getCenterY(son) - graph.getCenterY(daughter)) < 1, "siblings in one generation");
    assertTrue(Math.abs(graph.getCenterY(son) - graph.getCenterY(wife)) < 1, "son's wife in his generation");
    assertTrue(graph.getCenterY(grandchild) > graph.getCenterY(son) + 30, "grandchild below the son");
    // The family node must fall strictly between the partners in x and above the children in y.
    double familyX = graph.getCenterX(family);
    assertTrue(Math.min(graph.getCenterX(father), graph.getCenterX(mother)) < familyX
        && familyX < Math.max(graph.getCenterX(father), graph.getCenterX(mother))
        && graph.getCenterY(family) < graph.getCenterY(son), "family node between the partners");
  }
}
