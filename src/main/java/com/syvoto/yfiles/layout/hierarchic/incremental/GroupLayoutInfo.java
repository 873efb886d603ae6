/*
 * The layout state of one group of the layered layout, as GroupingSupport reads and writes it: the
 * group node, its children (nodes and subgroups), the children it has in each layer, its first and
 * last layer, its bounds and the extensions above and below its content. The root of the hierarchy
 * (RootGroupInfo) is a group info without a group node.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.Iterator;
import java.util.List;

/**
 * The information the layered layout keeps for one group.
 */
class GroupLayoutInfo extends GroupInfo {
  /**
   * The group node; null for the root.
   */
  Node groupNode;

  /**
   * The enclosing group; null for the root.
   */
  GroupLayoutInfo parent;

  /**
   * The bounds of the group, grown from its begin and end nodes.
   */
  Rectangle2D layoutBounds;

  /**
   * The first and the last layer holding content of the group.
   */
  ILayer startLayer;
  ILayer endLayer;

  /**
   * The top and the bottom layer of the group's border, where its begin nodes take the top
   * extension and the bottom extension.
   */
  ILayer topBorderLayer;
  ILayer bottomBorderLayer;
  double topExtension;
  double bottomExtension;

  /**
   * The channel values of the group's top and bottom border.
   */
  double topChannelValue;
  double bottomChannelValue;

  /**
   * The index of this group in the list of all groups.
   */
  int index;

  /**
   * The cached sort key of this group in the layer being ordered; -1 when invalid.
   */
  float sortKey = -1;

  GroupLayoutInfo(GroupingSupport support, Node groupNode, GroupLayoutInfo parent) {
    super(support, groupNode);
    this.groupNode = groupNode;
    this.parent = parent;
  }

  /**
   * Returns the children of this group: nodes and the infos of its subgroups.
   */
  List getChildren() {
    return children;
  }

  /**
   * Returns the children of this group that lie in the given layer, in layer order. A subgroup
   * counts as a child of each layer it reaches into.
   */
  LayerChildList getLayerChildren(int layer) {
    return (LayerChildList)layerItems(layer);
  }

  /**
   * Adds a node or a subgroup info to the children of this group.
   */
  void addMember(Object child) {
    addChild(child);
    if (child instanceof GroupLayoutInfo) {
      ((GroupLayoutInfo)child).parent = this;
    }
  }

  /**
   * Removes a node or a subgroup info from the children of this group and from its layer lists.
   */
  void remove(Object child) {
    children.remove(child);
    for (Iterator it = allLayerItems().iterator(); it.hasNext(); ) {
      ((LayerChildList)it.next()).remove(child);
    }
  }

  /**
   * Brings the layer lists up to date: nodes that have left the graph and subgroups that no longer
   * belong to this group are dropped, and empty lists go.
   */
  void update() {
    for (Iterator it = allLayerItems().iterator(); it.hasNext(); ) {
      LayerChildList list = (LayerChildList)it.next();
      for (ListCell cell = list.firstCell(); cell != null; ) {
        ListCell next = cell.succ();
        Object item = cell.getInfo();
        if (item instanceof Node ? ((Node)item).getGraph() == null : ((GroupLayoutInfo)item).parent != this) {
          list.removeCell(cell);
        }
        cell = next;
      }
      if (list.isEmpty()) {
        it.remove();
      }
    }
    if (layoutBounds != null) {
      bounds = new Rectangle2D.Double(layoutBounds.getX(), layoutBounds.getY(), layoutBounds.getWidth(), layoutBounds.getHeight());
    }
  }

  /**
   * Returns whether this group is the given one or lies inside it.
   */
  boolean isWithin(GroupLayoutInfo ancestor) {
    for (GroupLayoutInfo info = this; info != null; info = info.parent) {
      if (info == ancestor) {
        return true;
      }
    }
    return false;
  }
}
