/*
 * The grouping information of the newer layered layout during sequencing: for each group node the
 * nodes of the layered graph that belong to it (INodeData.getGroupNode()) and the layers they span.
 * Stages that insert or remove layers refresh it with m and h.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the members of the groups of a layered graph and the layers they lie in.
 */
public class GroupingSupport {
  private final Map<Node, ib> groups = new HashMap<Node, ib>();
  private final ILayoutDataProvider ldp;

  /**
   * Collects the groups of the nodes of the graph from their layout data.
   */
  public GroupingSupport(LayoutGraph graph, ILayoutDataProvider ldp) {
    this.ldp = ldp;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      addToGroup(nc.node());
    }
  }

  private void addToGroup(Node node) {
    Node groupNode = ldp.getNodeData(node).getGroupNode();
    if (groupNode != null) {
      ib info = groups.get(groupNode);
      if (info == null) {
        info = new ib(groupNode);
        groups.put(groupNode, info);
      }
      info.b(node);
    }
  }

  /**
   * Collects the members of the groups anew from the group nodes that the data of the nodes in the
   * layers name, after nodes were added to or moved between layers.
   */
  void refreshLayers(ILayers layers) {
    for (ib info : groups.values()) {
      info.c.clear();
    }
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        addToGroup(nc.node());
      }
    }
  }

  /**
   * Recomputes the layers the groups span.
   */
  void refreshGroups(ILayers layers) {
    h(layers);
  }

  /**
   * Returns whether the graph has groups.
   */
  boolean isActive() {
    return !groups.isEmpty();
  }

  /**
   * Returns the information of the given group node, or null for a node that is no group node.
   */
  ib d(Node groupNode) {
    return groupNode != null ? groups.get(groupNode) : null;
  }

  /**
   * Drops the members that no longer lie in a layer (temporary nodes that were removed).
   */
  void m(ILayers layers) {
    Map<Node, Integer> layerOf = layerIndices(layers);
    for (ib info : groups.values()) {
      for (ListCell cell = info.c.firstCell(); cell != null; ) {
        ListCell next = cell.succ();
        if (!layerOf.containsKey(cell.getInfo())) {
          info.c.removeCell(cell);
        }
        cell = next;
      }
    }
  }

  /**
   * Recomputes the first and the last layer of each group from the layers of its members.
   */
  void h(ILayers layers) {
    Map<Node, Integer> layerOf = layerIndices(layers);
    for (ib info : groups.values()) {
      info.f = -1;
      info.g = -1;
      for (INodeCursor nc = info.c.nodes(); nc.ok(); nc.next()) {
        Integer layer = layerOf.get(nc.node());
        if (layer != null) {
          info.f = info.f < 0 ? layer : Math.min(info.f, layer);
          info.g = Math.max(info.g, layer);
        }
      }
    }
  }

  private static Map<Node, Integer> layerIndices(ILayers layers) {
    Map<Node, Integer> layerOf = new HashMap<Node, Integer>();
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        layerOf.put(nc.node(), i);
      }
    }
    return layerOf;
  }
}
