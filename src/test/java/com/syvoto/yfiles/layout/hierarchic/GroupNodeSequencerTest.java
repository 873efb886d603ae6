/*
 * Checks that the group-node sequencer adds a layer above the only layer for edges entering a
 * common target group, keeps it during the call to its inner sequencer, and removes it afterwards.
 * The node data, edge data and item factory are dynamic proxies that answer only the calls this
 * input needs, and the grouping support reaches the sequencer through the graph.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class GroupNodeSequencerTest {

  @Test
  void theGroupLayerAboveTheFirstLayerIsRemovedAgain() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node n = graph.createNode();
    graph.createEdge(a, n);
    graph.createEdge(b, n);
    // One normal layer holds all three nodes, so any extra layer for the group must go around it.
    LayerList layers = new LayerList();
    ILayer first = layers.insert(LayerType.NORMAL, 0);
    first.add(a);
    first.add(b);
    first.add(n);

    // every node is a normal node, every edge enters its target in group "g" at the north side
    INodeData nodeData = (INodeData) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {INodeData.class},
        (proxy, method, args) -> method.getName().equals("getType") ? NodeDataType.NORMAL : null);
    // Like the node data, which answers only getType, this proxy answers only two calls and
    // returns null for the rest: both edges report target group g and a north port constraint at
    // their shared target n.
    IEdgeData edgeData = (IEdgeData) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IEdgeData.class},
        (proxy, method, args) -> method.getName().equals("getTargetGroup") ? "g"
            : method.getName().equals("getTargetPortConstraint") ? PortConstraint.create(PortSide.NORTH) : null);
    ILayoutDataProvider ldp = new ILayoutDataProvider() {
      @Override
      public INodeData getNodeData(Node node) {
        return nodeData;
      }

      @Override
      public IEdgeData getEdgeData(Edge edge) {
        return edgeData;
      }
    };
    // createEdgeGroupNode makes a real node and adds it to the layer passed first, createDummyEdge
    // makes a real edge, and every other call returns null.
    IItemFactory factory = (IItemFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IItemFactory.class}, (proxy, method, args) -> {
          if (method.getName().equals("createEdgeGroupNode")) {
            Node groupNode = graph.createNode();
            ((ILayer) args[0]).add(groupNode);
            return groupNode;
          }
          return method.getName().equals("createDummyEdge") ? graph.createEdge((Node) args[0], (Node) args[1]) : null;
        });
    // The same grouping support object is returned for every lookup under this key.
    graph.addDataProvider(HierarchicLayoutCore.GROUPING_SUPPORT_DP_KEY,
        DataProviders.createConstantDataProvider(new GroupingSupport(graph, ldp)));
    int[] layerCountWhileSequencing = new int[1];

    // The inner sequencer only records how many layers exist while it runs.
    new GroupNodeSequencer((g, l, d, f) -> layerCountWhileSequencing[0] = l.size())
        .sequenceNodeLayers(graph, layers, ldp, factory);

    // During sequencing there are two layers, the group layer and the original; afterwards there
    // is one, and it is the same layer object as before.
    assertEquals(2, layerCountWhileSequencing[0]);
    assertEquals(1, layers.size());
    assertEquals(first, layers.getLayer(0));
  }
}
