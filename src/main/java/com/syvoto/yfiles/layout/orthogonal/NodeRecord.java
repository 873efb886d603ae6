package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * A record of a {@link HierarchyTree}: the graph node it stands for (none for the root), its
 * parent record and its child records.
 */
class NodeRecord implements NodeInfo {
  private final NodeRecord parent;
  private final Node node;
  private final Object data;
  private final YList children;

  NodeRecord(NodeRecord parent, Object data, Node node) {
    this.parent = parent;
    this.data = data;
    this.node = node;
    this.children = new YList();
  }

  public Node getNode() {
    return node;
  }

  /**
   * Returns the object given when the record was created.
   */
  public Object getData() {
    return data;
  }

  public void addChild(NodeRecord child) {
    children.add(child);
  }

  void removeChild(NodeRecord child) {
    children.remove(child);
  }

  @Override
  public NodeRecord getParent() {
    return parent;
  }

  @Override
  public ICursor getChildren() {
    return children.cursor();
  }

  @Override
  public ICursor getChildCursor() {
    return children.cursor();
  }

  @Override
  public int getDepth() {
    return parent == null ? 0 : parent.getDepth() + 1;
  }

  @Override
  public boolean isLeaf() {
    return children.isEmpty();
  }

  @Override
  public boolean isRoot() {
    return parent == null;
  }

  @Override
  public String toString() {
    return "NodeRecord[" + node + "]";
  }
}
