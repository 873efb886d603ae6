package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

/**
 * The tree of clusters of a graph: every node has a record whose parent is the record of its
 * cluster.
 */
class ClusterTree extends HierarchyTree {

  public ClusterTree(Graph graph) {
    super(graph);
  }

  public NodeRecord getNodeRecord(Node node) {
    return getInfo(node);
  }

  /**
   * Creates a map from the records of this tree to data objects.
   */
  public TreeNodeMap createNodeMap() {
    return new TreeNodeMap(this);
  }

  public void disposeNodeMap(TreeNodeMap map) {
    map.clear();
  }
}
