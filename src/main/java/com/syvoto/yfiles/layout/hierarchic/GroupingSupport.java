/*
 * The grouping information of the newer layered layout during sequencing: for each group node the
 * nodes of the layered graph that belong to it (INodeData.getGroupNode()) and the layers they span.
 * Stages that insert or remove layers refresh it with removeDroppedMembers and updateLayerSpans.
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
  private final Map<Node, GroupNodeInfo> groups = new HashMap<Node, GroupNodeInfo>();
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
      GroupNodeInfo info = groups.get(groupNode);
      if (info == null) {
        info = new GroupNodeInfo(groupNode);
        groups.put(groupNode, info);
      }
      info.addMember(node);
    }
  }

  /**
   * Collects the members of the groups anew from the group nodes that the data of the nodes in the
   * layers name, after nodes were added to or moved between layers.
   */
  void refreshLayers(ILayers layers) {
    for (GroupNodeInfo info : groups.values()) {
      info.members.clear();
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
    updateLayerSpans(layers);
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
  GroupNodeInfo getGroupNodeInfo(Node groupNode) {
    return groupNode != null ? groups.get(groupNode) : null;
  }

  /**
   * Drops the members that no longer lie in a layer (temporary nodes that were removed).
   */
  void removeDroppedMembers(ILayers layers) {
    Map<Node, Integer> layerOf = layerIndices(layers);
    for (GroupNodeInfo info : groups.values()) {
      for (ListCell cell = info.members.firstCell(); cell != null; ) {
        ListCell next = cell.succ();
        if (!layerOf.containsKey(cell.getInfo())) {
          info.members.removeCell(cell);
        }
        cell = next;
      }
    }
  }

  /**
   * Recomputes the first and the last layer of each group from the layers of its members.
   */
  void updateLayerSpans(ILayers layers) {
    Map<Node, Integer> layerOf = layerIndices(layers);
    for (GroupNodeInfo info : groups.values()) {
      info.firstLayer = -1;
      info.lastLayer = -1;
      for (INodeCursor nc = info.members.nodes(); nc.ok(); nc.next()) {
        Integer layer = layerOf.get(nc.node());
        if (layer != null) {
          info.firstLayer = info.firstLayer < 0 ? layer : Math.min(info.firstLayer, layer);
          info.lastLayer = Math.max(info.lastLayer, layer);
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
