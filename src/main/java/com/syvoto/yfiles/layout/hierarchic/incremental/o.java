/*
 * The layout state of one group of the layered layout, as GroupingSupport reads and writes it: the
 * group node, its children (nodes and subgroups), the children it has in each layer, its first and
 * last layer, its bounds and the extensions above and below its content. The root of the hierarchy
 * (k) is a group info without a group node.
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
class o extends GroupInfo {
  /**
   * The group node; null for the root.
   */
  Node g;

  /**
   * The enclosing group; null for the root.
   */
  o parent;

  /**
   * The bounds of the group, grown from its begin and end nodes.
   */
  Rectangle2D l;

  /**
   * The first and the last layer holding content of the group.
   */
  ILayer gb;
  ILayer e;

  /**
   * The top and the bottom layer of the group's border, where its begin nodes take the top
   * extension u and the bottom extension h.
   */
  ILayer n;
  ILayer d;
  double u;
  double h;

  /**
   * The channel values of the group's top (m) and bottom (s) border.
   */
  double m;
  double s;

  /**
   * The index of this group in the list of all groups.
   */
  int f;

  /**
   * The cached sort key of this group in the layer being ordered; -1 when invalid.
   */
  float ib = -1;

  o(GroupingSupport support, Node groupNode, o parent) {
    super(support, groupNode);
    this.g = groupNode;
    this.parent = parent;
  }

  /**
   * Returns the children of this group: nodes and the infos of its subgroups.
   */
  List e() {
    return children;
  }

  /**
   * Returns the children of this group that lie in the given layer, in layer order. A subgroup
   * counts as a child of each layer it reaches into.
   */
  LayerChildList c(int layer) {
    return (LayerChildList)layerItems(layer);
  }

  /**
   * Adds a node or a subgroup info to the children of this group.
   */
  void b(Object child) {
    addChild(child);
    if (child instanceof o) {
      ((o)child).parent = this;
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
  void g() {
    for (Iterator it = allLayerItems().iterator(); it.hasNext(); ) {
      LayerChildList list = (LayerChildList)it.next();
      for (ListCell cell = list.firstCell(); cell != null; ) {
        ListCell next = cell.succ();
        Object item = cell.getInfo();
        if (item instanceof Node ? ((Node)item).getGraph() == null : ((o)item).parent != this) {
          list.removeCell(cell);
        }
        cell = next;
      }
      if (list.isEmpty()) {
        it.remove();
      }
    }
    if (l != null) {
      bounds = new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight());
    }
  }

  /**
   * Returns whether this group is the given one or lies inside it.
   */
  boolean isWithin(o ancestor) {
    for (o info = this; info != null; info = info.parent) {
      if (info == ancestor) {
        return true;
      }
    }
    return false;
  }
}
