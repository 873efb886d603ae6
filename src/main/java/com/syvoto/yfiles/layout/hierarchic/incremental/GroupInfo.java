/*
 * The layout state of a group that GroupHierarchy and the sequencers read: the group node (null for
 * the root), its children, the items it has in each layer (nodes and the infos of subgroups), its
 * first and last layer with and without the layers of edge group nodes, and its bounds. The group
 * infos that GroupingSupport hands out (GroupLayoutInfo) are group infos as well.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The layout state of a group.
 */
class GroupInfo {
  final GroupingSupport support;
  final Node node;
  ILayer firstLayer;
  ILayer lastLayer;
  ILayer firstContentLayer;
  ILayer lastContentLayer;
  Rectangle2D.Double bounds;

  /**
   * The children of the group, nodes and group infos, in the order they were added.
   */
  final List children = new ArrayList();

  /**
   * The items of the group per layer index, in layer order.
   */
  private final Map layerItems = new HashMap();

  GroupInfo(GroupingSupport support, Node node) {
    this.support = support;
    this.node = node;
  }

  /**
   * Adds a node or a group info to the children of the group.
   */
  void addChild(Object child) {
    if (!children.contains(child)) {
      children.add(child);
    }
  }

  /**
   * Returns the items of the group in the given layer.
   */
  YList layerItems(int layer) {
    Integer key = Integer.valueOf(layer);
    YList items = (YList) layerItems.get(key);
    if (items == null) {
      items = new LayerChildList();
      layerItems.put(key, items);
    }
    return items;
  }

  /**
   * Returns the item lists of all layers.
   */
  java.util.Collection allLayerItems() {
    return layerItems.values();
  }

  /**
   * Drops the items of all layers.
   */
  void clear() {
    layerItems.clear();
  }

  /**
   * Lets the layer range of each subgroup, then of this group, take in the ranges of its
   * subgroups.
   */
  void assignLayerRanges() {
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      Object child = it.next();
      if (child instanceof GroupInfo) {
        GroupInfo sub = (GroupInfo) child;
        sub.assignLayerRanges();
        if (sub.firstLayer != null) {
          include(sub.firstLayer, sub.lastLayer, false);
        }
        if (sub.firstContentLayer != null) {
          include(sub.firstContentLayer, sub.lastContentLayer, true);
        }
      }
    }
  }

  private void include(ILayer first, ILayer last, boolean content) {
    ILayer currentFirst = content ? firstContentLayer : firstLayer;
    ILayer currentLast = content ? lastContentLayer : lastLayer;
    if (currentFirst == null || currentFirst.getIndex() > first.getIndex()) {
      currentFirst = first;
    }
    if (currentLast == null || currentLast.getIndex() < last.getIndex()) {
      currentLast = last;
    }
    if (content) {
      firstContentLayer = currentFirst;
      lastContentLayer = currentLast;
    } else {
      firstLayer = currentFirst;
      lastLayer = currentLast;
    }
  }

  /**
   * Writes the group of each node among the items of the group in the given layer into its layout
   * data, and lets the subgroups among them do the same.
   */
  void assignLayerItems(ILayers layers, int layer, ILayoutDataProvider data) {
    for (ListCell cell = layerItems(layer).firstCell(); cell != null; cell = cell.succ()) {
      Object item = cell.getInfo();
      if (item instanceof GroupInfo) {
        ((GroupInfo) item).assignLayerItems(layers, layer, data);
      } else {
        ((NewLayererWrapper.IRWNodeData) data.getNodeData((Node) item)).setGroupNode(node);
      }
    }
  }

  /**
   * Writes the items of the group in the layer into the layer's cells from the given one on: a
   * subgroup's items come between a begin node and an end node that the factory creates for it.
   * Returns the cell after the last one written.
   */
  ListCell insertLayerItems(ILayer layer, ListCell cell, IItemFactory itemFactory, GroupHierarchy hierarchy) {
    for (ListCell itemCell = layerItems(layer.getIndex()).firstCell(); itemCell != null; itemCell = itemCell.succ()) {
      Object item = itemCell.getInfo();
      if (item instanceof GroupInfo) {
        GroupInfo sub = (GroupInfo) item;
        Node begin = itemFactory.createGroupBorderNode(layer, sub.node, NodeDataType.GROUP_BEGIN);
        Node end = itemFactory.createGroupBorderNode(layer, sub.node, NodeDataType.GROUP_END);
        if (cell == null) {
          cell = layer.getList().firstCell();
        }
        cell.setInfo(begin);
        cell = sub.insertLayerItems(layer, cell.succ(), itemFactory, hierarchy);
        cell.setInfo(end);
        cell = cell.succ();
      } else {
        cell.setInfo(item);
        cell = cell.succ();
      }
    }
    if (this == hierarchy) {
      layer.setNodeOrder(layer.getList());
    }
    return cell;
  }
}
