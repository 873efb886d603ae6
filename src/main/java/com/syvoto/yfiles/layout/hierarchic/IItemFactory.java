package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Creates and changes the temporary items (dummy nodes and edges) of a layered graph and keeps
 * their layout data consistent.
 */
public interface IItemFactory {
  /**
   * Creates a dummy edge from source to target that stands for the given original edge.
   */
  Edge createDummyEdge(Node source, Node target, Edge original, boolean sourcePort, boolean targetPort);

  /**
   * Creates an edge connecting two edge group nodes, standing for the given original edge.
   */
  Edge createGroupNodeConnectorEdge(Node source, Node target, Edge original);

  /**
   * Creates a bend node of the given edge in the given layer, lying in the given swim lane.
   */
  Node createBendNode(ILayer layer, Edge edge, SwimlaneDescriptor swimLane);

  /**
   * Creates a node in the given layer that joins the edges of an edge group.
   */
  Node createEdgeGroupNode(ILayer layer, Object groupId);

  /**
   * Sets a port constraint at one end of an edge for the current layout run only.
   */
  void setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint portConstraint);

  /**
   * Sets the thickness of an edge for the current layout run only.
   */
  void setTemporaryEdgeThickness(Edge edge, double thickness);
}
