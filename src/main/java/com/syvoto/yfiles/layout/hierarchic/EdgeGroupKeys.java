/*
 * The keys of the edge groups at a node: two edges at a node whose ends there carry the same group
 * id belong to one edge group. GroupNodeSequencer collects the edges of a layer by these keys.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Creates the edge group key of an edge end.
 */
class EdgeGroupKeys {
  private EdgeGroupKeys() {
  }

  /**
   * Returns the key of the edge group the end of the edge at the given node belongs to, or null
   * where that end has no group.
   */
  static EdgeGroupKey getKey(Node node, Edge edge, ILayoutDataProvider ldp) {
    IEdgeData data = ldp.getEdgeData(edge);
    if (data == null) {
      return null;
    }
    boolean atSource = edge.source() == node;
    Object groupId = atSource ? data.getSourceGroup() : data.getTargetGroup();
    return groupId != null ? new EdgeGroupKey(node, groupId, atSource) : null;
  }

  /**
   * The key of an edge group: the node, the group id and whether the edges leave (source end) or
   * enter the node.
   */
  static final class EdgeGroupKey {
    private final Node node;
    private final Object groupId;
    private final boolean atSource;

    EdgeGroupKey(Node node, Object groupId, boolean atSource) {
      this.node = node;
      this.groupId = groupId;
      this.atSource = atSource;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof EdgeGroupKey)) {
        return false;
      }
      EdgeGroupKey other = (EdgeGroupKey) obj;
      return node == other.node && atSource == other.atSource && groupId.equals(other.groupId);
    }

    @Override
    public int hashCode() {
      return (node.hashCode() * 31 + groupId.hashCode()) * 2 + (atSource ? 1 : 0);
    }
  }
}
