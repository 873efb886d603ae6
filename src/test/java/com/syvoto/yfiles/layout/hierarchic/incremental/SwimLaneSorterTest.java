/*
 * Checks that the swim-lane sorter orders a layer by lane even when the node between two others
 * has no lane descriptor. The layers, the layer and the node data are dynamic proxies that answer
 * only the calls the sorter makes, and the sort works on the node list the layer hands out.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SwimLaneSorterTest {

  @Test
  void aNodeWithoutLaneBetweenUnorderedLanesStillSortsTheLayer() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node upper = graph.createNode();
    Node free = graph.createNode();
    Node lower = graph.createNode();
    Map<Node, SwimLaneDescriptor> lanes = new HashMap<Node, SwimLaneDescriptor>();
    // upper, with the descriptor made from 2, comes before lower, made from 1, in the layer, and
    // the sort must swap them.
    lanes.put(upper, new SwimLaneDescriptor(2));
    lanes.put(lower, new SwimLaneDescriptor(1));
    NodeList nodes = new NodeList();
    nodes.add(upper);
    nodes.add(free);
    nodes.add(lower);
    // getList returns the test's own list, so the sorted order can be read from it afterwards.
    ILayer layer = (ILayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILayer.class},
        (proxy, method, args) -> method.getName().equals("getList") ? nodes : null);
    // size answers 1, and every other call, getLayer included, returns the single layer.
    ILayers layers = (ILayers) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILayers.class},
        (proxy, method, args) -> method.getName().equals("size") ? (Object) 1 : layer);
    ILayoutDataProvider ldp = new ILayoutDataProvider() {
      @Override
      public INodeData getNodeData(Node node) {
        // A new proxy is made for each node; it answers the lane from the map, which gives null
        // for free.
        return (INodeData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {INodeData.class},
            (proxy, method, args) -> method.getName().equals("getSwimLaneDescriptor") ? lanes.get(node) : null);
      }

      @Override
      public IEdgeData getEdgeData(Edge edge) {
        return null;
      }
    };
    SwimLaneSorter sorter = new SwimLaneSorter();
    // The lanes are computed over all layers before the sort runs.
    sorter.computeSwimLanes(graph, layers, ldp);

    sorter.sortNodesBySwimLane(graph, layers, ldp);

    // the node without a lane goes with the lane of the node before it
    assertArrayEquals(new Node[] {lower, upper, free}, nodes.toNodeArray());
  }
}
