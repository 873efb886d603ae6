/*
 * Layers a graph breadth-first: the core nodes (or, without any, the nodes without incoming
 * edges) form the first layer, and every other node lies in the layer of its distance from them,
 * the edges followed in both directions. A part of the graph that none of them reaches starts
 * again in the first layer from its first node. Edges that then point from a later to an earlier
 * layer are reversed and reported; edges within one layer stay as they are.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Layerer that puts each node into the layer of its breadth-first distance from the core nodes.
 */
public class BFSLayerer implements ILayerer {
  /**
   * Key of a boolean node provider that marks the nodes of the first layer.
   */
  public static final NodeDpKey<Boolean> CORE_NODES_DPKEY = new NodeDpKey<Boolean>(BFSLayerer.class, "CoreNodesDpKey");

  public BFSLayerer() {
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
    IDataProvider coreNodes = graph.getDataProvider(CORE_NODES_DPKEY);
    NodeList start = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      layer.setInt(v, -1);
      if (coreNodes != null ? coreNodes.getBool(v) : v.inDegree() == 0) {
        start.add(v);
      }
    }
    int layerCount = visit(start, layer);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (layer.getInt(nc.node()) < 0) {
        NodeList rest = new NodeList();
        rest.add(nc.node());
        layerCount = Math.max(layerCount, visit(rest, layer));
      }
    }
    reversedEdges.splice(EdgeSequenceBuilder.collectReversedEdges(graph, layer));
    return layerCount;
  }

  /**
   * Gives the unvisited nodes reachable from the start nodes their distance as layer and returns
   * the number of layers reached.
   */
  private static int visit(NodeList start, INodeMap layer) {
    NodeList current = new NodeList();
    for (INodeCursor nc = start.nodes(); nc.ok(); nc.next()) {
      layer.setInt(nc.node(), 0);
      current.add(nc.node());
    }
    int count = 0;
    while (!current.isEmpty()) {
      count++;
      NodeList next = new NodeList();
      for (INodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
        for (INodeCursor neighbors = nc.node().getNeighborCursor(); neighbors.ok(); neighbors.next()) {
          Node w = neighbors.node();
          if (layer.getInt(w) < 0) {
            layer.setInt(w, count);
            next.add(w);
          }
        }
      }
      current = next;
    }
    return count;
  }
}
