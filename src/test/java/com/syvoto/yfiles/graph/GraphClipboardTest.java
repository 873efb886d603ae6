/*
 * Checks that GraphClipboard.cut removes the items a predicate accepts, and that paste adds copies
 * of them back to the graph and returns the new items. Labels travel with their nodes, and the
 * clipboard keeps its content after pasting.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.IModelItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GraphClipboardTest {
  @Test
  void cutTakesTheAcceptedNodesWithTheEdgesBetweenThemAndPasteAddsCopies() {
    DefaultGraph graph = new DefaultGraph();
    final INode a = graph.createNode(new PointD(0, 0), "a");
    final INode b = graph.createNode(new PointD(100, 0), "b");
    INode c = graph.createNode(new PointD(200, 0), "c");
    final IEdge ab = graph.createEdge(a, b);
    graph.createEdge(b, c);
    ILabelDefaults labels = graph.getNodeDefaults().getLabels();
    graph.addLabel(a, labels.getLabelModelParameter(), labels.getStyle(), "A", new SizeD(10, 10), null);

    // A new clipboard holds nothing.
    GraphClipboard clipboard = new GraphClipboard();
    assertTrue(clipboard.isEmpty());
    // Edge b-c is not accepted, yet the graph has no edges afterwards, because removing b also
    // removes that edge.
    clipboard.cut(graph, new Predicate<IModelItem>() {
      @Override
      public boolean check(IModelItem item) {
        return item == a || item == b || item == ab;
      }
    });
    assertEquals(1, graph.getNodes().size());
    assertEquals(0, graph.getEdges().size());

    List<IModelItem> pasted = new ArrayList<IModelItem>();
    // paste yields the new items: two node copies and one edge copy, none of them an original.
    for (IModelItem item : clipboard.paste(graph)) {
      pasted.add(item);
    }
    assertEquals(3, pasted.size());
    assertFalse(pasted.contains(a));
    assertEquals(3, graph.getNodes().size());
    assertEquals(1, graph.getEdges().size());
    // The copy of a carries the label "A", read back as the graph's first node label.
    assertEquals("A", graph.getNodeLabels().iterator().next().getText());
    // Pasting does not clear the clipboard, so the same content can be pasted again.
    assertFalse(clipboard.isEmpty());
  }
}
