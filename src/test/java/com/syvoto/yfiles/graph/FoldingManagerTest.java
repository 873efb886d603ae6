/*
 * Tests folding: a FoldingManager wraps a master DefaultGraph, and a managed view mirrors it.
 * Collapsing a group in the view hides its children, replaces the group with a dummy node, and
 * turns edges that cross the group border into dummy edges that still map to their master edges.
 * Expanding brings back the original representatives. The second test checks that the appearance
 * callback for a dummy node id writes label changes into the view state the manager keeps for that
 * id.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.RectD;

import org.junit.jupiter.api.Test;

class FoldingManagerTest {
  @Test
  void collapsingAGroupHidesItsContentAndTurnsItsEdgesIntoDummyEdges() {
    DefaultGraph master = new DefaultGraph();
    INode group = master.createNode(new RectD(0, 0, 200, 100), master.getNodeDefaults().getStyleInstance(), "g");
    INode a = master.createNode(new RectD(10, 30, 30, 30), master.getNodeDefaults().getStyleInstance(), "a");
    INode b = master.createNode(new RectD(100, 30, 30, 30), master.getNodeDefaults().getStyleInstance(), "b");
    INode c = master.createNode(new RectD(300, 30, 30, 30), master.getNodeDefaults().getStyleInstance(), "c");
    IEdge inner = master.createEdge(a, b);
    IEdge outer = master.createEdge(a, c);
    FoldingManager manager = new FoldingManager(master);
    // Parents are set through the manager's master hierarchy, so a and b become children of group;
    // inner then lies wholly inside the group while outer crosses its border to c.
    manager.getMasterHierarchy().setParent(a, group);
    manager.getMasterHierarchy().setParent(b, group);

    IFoldedGraph view = manager.createManagedView();
    IGraph viewGraph = view.getGraph();
    // The expanded view shows all four nodes, both edges, and the same nesting as the master.
    assertEquals(4, viewGraph.getNodes().size());
    assertEquals(2, viewGraph.getEdges().size());
    INode groupView = view.getRepresentative(group);
    assertSame(groupView, view.getGroupedGraph().getHierarchy().getParent(view.getRepresentative(a)));

    view.collapse(groupView);
    // Only the dummy for group and c remain; a and b have no representative while the group is
    // collapsed.
    assertEquals(2, viewGraph.getNodes().size());
    assertNull(view.getRepresentative(a));
    INode dummy = view.getRepresentative(group);
    assertTrue(view.isDummy(dummy));
    // inner vanishes because both of its ends are hidden; outer is replaced by a single dummy edge
    // from the dummy group node to c, whose master is still outer.
    assertEquals(1, viewGraph.getEdges().size());
    IEdge dummyEdge = viewGraph.getEdges().iterator().next();
    assertTrue(view.isDummy(dummyEdge));
    assertSame(dummy, dummyEdge.getSourcePort().getOwner());
    assertSame(view.getRepresentative(c), dummyEdge.getTargetPort().getOwner());
    assertSame(outer, view.getMaster(dummyEdge));

    // a master edge added into the collapsed group is merged into the view, not shown inside it
    master.createEdge(b, c);
    // b is hidden inside the collapsed group, so the new master edge b-c adds no node to the view.
    assertEquals(2, viewGraph.getNodes().size());

    // the collapsed group keeps the bounds given to it in the view, not those of the master
    viewGraph.setBounds(dummy, new RectD(20, 20, 60, 40));
    assertEquals(new RectD(0, 0, 200, 100), new RectD(group.getLayout()));

    // Expanding restores a and b and shows all three master edges, b-c included; outer again has a
    // real representative attached to a's view node.
    view.expand(dummy);
    assertEquals(4, viewGraph.getNodes().size());
    assertEquals(3, viewGraph.getEdges().size());
    IEdge outerView = view.getRepresentative(outer);
    assertFalse(view.isDummy(outerView));
    assertSame(view.getRepresentative(a), outerView.getSourcePort().getOwner());
    assertSame(inner, view.getMaster(view.getRepresentative(inner)));

    // Collapsing again restores the 60 by 40 bounds given to the dummy before the expand, so the
    // collapsed size survives an expand and collapse cycle.
    view.collapse(view.getRepresentative(group));
    assertEquals(new RectD(20, 20, 60, 40), new RectD(view.getRepresentative(group).getLayout()));
  }

  @Test
  void viewStateCallbackChangesTheTextOfAViewStateLabel() {
    DefaultGraph master = new DefaultGraph();
    INode group = master.createNode(new RectD(0, 0, 200, 100), master.getNodeDefaults().getStyleInstance(), "g");
    master.addLabel(group, "old");
    FoldingManager manager = new FoldingManager(master);
    // The callback and the view state are both fetched with this id, so they address the same view
    // state of group.
    DummyNodeId id = new DummyNodeId(group, true);
    IChangeDummyNodeAppearanceCallback callback = manager.getChangeDummyAppearanceCallback(id);

    // The change made through the callback must show up in a later getViewState call with the same
    // id.
    callback.setLabelText(manager.getViewState(id).getLabels().getItem(0), "new");
    assertEquals("new", manager.getViewState(id).getLabels().getItem(0).getText());
  }
}
