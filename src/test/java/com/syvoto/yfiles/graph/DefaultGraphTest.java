/*
 * Exercises DefaultGraph: creation of nodes, edges, ports and labels, removal that cascades from a
 * node to its edges, labels and ports, moving through a position handler, adjacency queries, model
 * events, clearing under a live selection, and undo and redo. Listeners made by record append
 * strings to the events list, so tests can compare the exact order of notifications.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.util.TimeSpan;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.input.SimpleInputModeContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.UndoEngine;
import com.syvoto.yfiles.utils.ArrayListHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultGraphTest {
  /**
   * JUnit 5 makes a new test instance per method, so each test starts with an empty graph and an
   * empty event list.
   */
  private final DefaultGraph graph = new DefaultGraph();
  private final List<String> events = new ArrayList<String>();

  /**
   * Chooses edge or node label defaults by the owner's type and always passes a 20 by 10 preferred
   * size, so no text has to be measured.
   */
  private ILabel addLabel(ILabeledItem owner, String text) {
    ILabelDefaults defaults = owner instanceof IEdge ? graph.getEdgeDefaults().getLabels() : graph.getNodeDefaults().getLabels();
    return graph.addLabel(owner, defaults.getLabelModelParameter(), defaults.getStyleInstance(), text, new SizeD(20, 10), null);
  }

  /**
   * Builds a listener that logs the given kind followed by the item's tag; an item without a tag
   * logs the kind followed by "null".
   */
  private <T extends IModelItem> ItemEventHandler<T> record(final String kind) {
    return new ItemEventHandler<T>() {
      @Override
      public void handle(Object sender, ItemEventArgs<T> args) {
        events.add(kind + " " + args.getItem().getTag());
      }
    };
  }

  @Test
  void createsLabelsAndRemovesNodesWithTheirEdges() {
    // A node created at a center point gets the default 30 by 30 size, so a at (0, 0) spans -15 to
    // 15.
    INode a = graph.createNode(new PointD(0, 0), "a");
    INode b = graph.createNode(new PointD(100, 0), "b");
    INode c = graph.createNode(new PointD(200, 0), "c");
    IEdge ab = graph.createEdge(a, b);
    IEdge bc = graph.createEdge(b, c);
    ILabel label = addLabel(a, "A");
    addLabel(ab, "ab");

    assertEquals(new RectD(-15, -15, 30, 30), a.getLayout().toRectD());
    assertSame(a, ab.getSourcePort().getOwner());
    assertSame(b, ab.getTargetPort().getOwner());
    assertSame(a, label.getOwner());
    assertEquals("A", a.getLabels().getItem(0).getText());
    // Two edges with a source and a target port each make 4 ports.
    assertEquals(4, graph.getPorts().size());

    // Removing b removes both its edges and their label, while a keeps its own label.
    graph.remove(b);
    assertFalse(graph.contains(ab) || graph.contains(bc) || graph.contains(b));
    assertEquals(2, graph.getNodes().size());
    assertEquals(0, graph.getEdges().size());
    assertEquals(0, graph.getEdgeLabels().size());
    // the ports that the removed edges used at a and c are cleaned up with them
    assertEquals(0, graph.getPorts().size());
    assertTrue(graph.contains(label));

    // Removing a takes its label with it; removing a node that is no longer in the graph throws
    // IllegalArgumentException.
    graph.remove(a);
    assertFalse(graph.contains(label));
    assertThrows(IllegalArgumentException.class, () -> graph.remove(a));
  }

  @Test
  void aLabelWithoutPreferredSizeIsMeasuredByItsStyle() {
    INode a = graph.createNode(new PointD(0, 0), null);
    // No preferred size is passed here, yet the created label has a positive width and height.
    ILabel label = graph.addLabel(a, "No plan found !");
    assertTrue(label.getPreferredSize().width > 0 && label.getPreferredSize().height > 0);
  }

  @Test
  void aNodeIsMovedThroughItsPositionHandlerAndTheGraph() {
    INode a = graph.createNode(new PointD(0, 0), "a");
    // The listener is attached before undo is enabled, so the move is both logged and recorded.
    graph.getNodes().addItemChangedListener(this.<INode>record("changed"));
    graph.setUndoEngineEnabled(true);
    IPositionHandler handler = a.lookup(IPositionHandler.class);
    IInputModeContext context = SimpleInputModeContext.EMPTY;
    handler.initializeDrag(context);
    // The drag goes from (-15, -15) to (5, -15), a shift of 20 in x, so the node's left edge moves
    // from -15 to 5.
    handler.handleMove(context, new PointD(-15, -15), new PointD(5, -15));
    handler.dragFinished(context, new PointD(-15, -15), new PointD(5, -15));
    assertEquals(new RectD(5, -15, 30, 30), a.getLayout().toRectD());
    assertTrue(events.contains("changed a"));
    // Undo returns the node to its layout before the drag.
    graph.lookup(UndoEngine.class).undo();
    assertEquals(new RectD(-15, -15, 30, 30), a.getLayout().toRectD());
  }

  @Test
  void edgesAtTellIncomingFromOutgoing() {
    INode a = graph.createNode(new PointD(0, 0), null);
    INode b = graph.createNode(new PointD(100, 0), null);
    IEdge ab = graph.createEdge(a, b);
    IEdge ba = graph.createEdge(b, a);
    // Between a and b, ab leaves a and ba enters it, while b sees both when all adjacencies are
    // asked for.
    assertEquals(List.of(ab), ArrayListHelper.createArrayList(graph.edgesAt(a, AdjacencyTypes.OUTGOING)));
    assertEquals(List.of(ba), ArrayListHelper.createArrayList(graph.edgesAt(a, AdjacencyTypes.INCOMING)));
    assertEquals(2, graph.edgesAt(b, AdjacencyTypes.ALL).size());
  }

  @Test
  void theModelsReportCreationChangeAndRemoval() {
    // No edge-added listener is attached, so creating the edge logs nothing; setBounds logs a
    // change of a, and removing a logs its edge before the node itself.
    graph.getNodes().addItemAddedListener(this.<INode>record("node added"));
    graph.getNodes().addItemRemovedListener(this.<INode>record("node removed"));
    graph.getEdges().addItemRemovedListener(this.<IEdge>record("edge removed"));
    graph.getCollectionModel().addItemChangedListener(this.<IModelItem>record("changed"));
    INode a = graph.createNode(new PointD(0, 0), "a");
    INode b = graph.createNode(new PointD(100, 0), "b");
    graph.createEdge(a, b, graph.getEdgeDefaults().getStyleInstance(), "ab");
    graph.setBounds(a, new RectD(0, 0, 50, 20));
    graph.remove(a);
    assertEquals(List.of("node added a", "node added b", "changed a", "edge removed ab", "node removed a"), events);
    // The removed node still reports the 50 wide layout set by setBounds.
    assertEquals(50, a.getLayout().getWidth());
  }

  @Test
  void clearEmptiesTheGraphAndTheSelectionFollows() {
    INode a = graph.createNode(new PointD(0, 0), null);
    INode b = graph.createNode(new PointD(100, 0), null);
    IEdge ab = graph.createEdge(a, b);
    // The selection holds one node and one edge; clearing the graph must drop both from it as
    // well.
    GraphSelection selection = new GraphSelection(graph);
    selection.setSelected(a, true);
    selection.setSelected(ab, true);
    assertEquals(2, selection.getCount());
    graph.clear();
    assertEquals(0, selection.getCount());
    assertEquals(0, graph.getCollectionModel().size());
  }

  @Test
  void undoRestoresARemovedNodeWithItsEdge() {
    graph.setUndoEngineEnabled(true);
    UndoEngine engine = graph.lookup(UndoEngine.class);
    // each change is its own undo step instead of being merged with the ones just before it
    engine.setAutoAddTimeSpan(TimeSpan.fromMilliseconds(0));
    INode a = graph.createNode(new PointD(0, 0), null);
    INode b = graph.createNode(new PointD(100, 0), null);
    IEdge ab = graph.createEdge(a, b);
    // Removing a also removes ab; undo must bring both back, with ab again incoming at b, and redo
    // removes them again.
    graph.remove(a);
    engine.undo();
    assertTrue(graph.contains(a) && graph.contains(ab));
    assertEquals(List.of(ab), ArrayListHelper.createArrayList(graph.edgesAt(b, AdjacencyTypes.INCOMING)));
    engine.redo();
    assertFalse(graph.contains(a) || graph.contains(ab));
  }
}
