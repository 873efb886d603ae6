package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Creates and changes the temporary items (dummy nodes and edges) of a layered graph and keeps
 * their layout data consistent.
 */
public interface IItemFactory extends HierarchicLayouter.TemporaryPortConstraintSetter {
  /**
   * Inserts an edge into the layered graph: an edge spanning more than one layer is replaced by a
   * chain of dummy edges through one bend node per crossed layer. Returns the edges that now stand
   * for the given edge.
   */
  EdgeList insertEdge(Edge edge);

  /**
   * Creates a dummy edge from source to target that stands for the given original edge.
   */
  Edge createDummyEdge(Node source, Node target, Edge original, boolean sourcePort, boolean targetPort);

  /**
   * Creates a dummy edge from source to target that stands for the given original edge with its
   * direction reversed.
   */
  Edge createReverseDummyEdge(Node source, Node target, Edge original, boolean sourcePort, boolean targetPort);

  /**
   * Creates an edge between two group border nodes.
   */
  Edge createGroupBorderEdge(Node source, Node target);

  /**
   * Creates an edge connecting two edge group nodes, standing for the given original edge.
   */
  Edge createGroupNodeConnectorEdge(Node source, Node target, Edge original);

  /**
   * Creates a node in the given layer that joins the edges of an edge group.
   */
  Node createEdgeGroupNode(ILayer layer, Object groupId);

  /**
   * Sets a port constraint at one end of an edge for the current layout run only.
   */
  @Override
  IEdgeData setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint portConstraint);

  /**
   * Creates, in the given layer, a proxy node that stands for the group node at the end of the
   * given edge.
   */
  Node createConnectorProxyForGroup(Node groupNode, GroupLayoutInfo groupInfo, ILayer layer, Edge edge);

  /**
   * Creates, in the given layer, a begin or end node (by the type) of the given group.
   */
  Node createGroupBorderNode(ILayer layer, Node groupNode, NodeDataType type);
}
