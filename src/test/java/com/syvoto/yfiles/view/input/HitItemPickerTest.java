/*
 * Feeds a HitItemPicker a fixed hit list of edge, node and label. It checks that the order of the
 * requested item types, not the hit order, decides which item is picked or enumerated first. An
 * optional filter excludes items, and unrequested types are ignored.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HitItemPickerTest {
  @Test
  void picksByTypeOrderBeforeHitOrder() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new PointD(0, 0), "a");
    INode b = graph.createNode(new PointD(100, 0), "b");
    IEdge edge = graph.createEdge(a, b);
    ILabelDefaults defaults = graph.getNodeDefaults().getLabels();
    ILabel label = graph.addLabel(a, defaults.getLabelModelParameter(), defaults.getStyleInstance(), "A", new SizeD(20, 10), null);

    // the edge is hit first, then the node, then its label
    final List<IModelItem> hits = Arrays.<IModelItem>asList(edge, a, label);
    HitItemPicker picker = new HitItemPicker(graph);
    // The stub ignores context and location and returns the same three hits in this order.
    picker.setHitTester(new IHitTester<IModelItem>() {
      @Override
      public IEnumerable<IModelItem> enumerateHits(IInputModeContext context, PointD location) {
        return Bridge.wrapIterable(hits);
      }
    });
    PointD p = new PointD(0, 0);

    // The edge is hit first, yet NODE comes first in the types, so a wins; putting NODE_LABEL
    // first yields the label.
    assertSame(a, picker.pickItem(p, new GraphItemTypes[]{GraphItemTypes.NODE, GraphItemTypes.EDGE}, null, null));
    assertSame(label, picker.pickItem(p, new GraphItemTypes[]{GraphItemTypes.NODE_LABEL, GraphItemTypes.NODE}, null, null));
    // The filter rejects a, so the next requested type, EDGE, gives the edge.
    assertSame(edge, picker.pickItem(p, new GraphItemTypes[]{GraphItemTypes.NODE, GraphItemTypes.EDGE}, item -> item != a, null));
    // No hit matches either requested type, so the result is null.
    assertNull(picker.pickItem(p, new GraphItemTypes[]{GraphItemTypes.EDGE_LABEL, GraphItemTypes.PORT}, null, null));

    List<IModelItem> all = new ArrayList<IModelItem>();
    for (IModelItem item : picker.enumerateItems(p, new GraphItemTypes[]{GraphItemTypes.LABEL, GraphItemTypes.NODE, GraphItemTypes.EDGE}, null, null)) {
      all.add(item);
    }
    // Enumeration also follows the type order: LABEL, then NODE, then EDGE.
    assertEquals(Arrays.<IModelItem>asList(label, a, edge), all);
  }
}
