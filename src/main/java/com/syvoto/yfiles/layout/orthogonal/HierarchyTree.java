package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * The nesting of the nodes of a graph as a tree of {@link NodeRecord}s below a root record that
 * stands for no node.
 */
class HierarchyTree implements NodeHierarchy {
  private final Graph graph;
  private final Map<Node, NodeRecord> records;
  private NodeRecord root;

  public HierarchyTree(Graph graph) {
    this.graph = graph;
    this.records = new HashMap<Node, NodeRecord>();
  }

  /**
   * Makes <code>record</code> the root of the tree, or a new record that stands for no node if it
   * is <code>null</code>.
   */
  public NodeRecord createRoot(NodeRecord record) {
    root = record != null ? record : new NodeRecord(null, null, null);
    return root;
  }

  @Override
  public NodeRecord getRoot() {
    return root;
  }

  /**
   * Creates the record of <code>node</code> below <code>parent</code>; the caller adds it to the
   * parent's children.
   */
  public NodeRecord createRecord(NodeRecord parent, Object data, Node node) {
    NodeRecord record = new NodeRecord(parent, data, node);
    if (node != null) {
      records.put(node, record);
    }
    return record;
  }

  /**
   * Returns the record of <code>node</code>, or <code>null</code> if it has none.
   */
  public NodeRecord getInfo(Node node) {
    return records.get(node);
  }

  /**
   * Takes the record out of the tree: its parent no longer holds it and its node no longer maps
   * to it.
   */
  public void removeInfo(NodeInfo info) {
    NodeRecord record = (NodeRecord) info;
    if (record.getParent() != null) {
      record.getParent().removeChild(record);
    }
    if (record.getNode() != null && records.get(record.getNode()) == record) {
      records.remove(record.getNode());
    }
  }
}
