package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Collection;

/**
 * Layout information about an edge of the layered graph.
 */
public interface IEdgeData {
  /**
   * Returns the kind of the edge.
   */
  EdgeDataType getType();

  /**
   * Returns the port constraint at the source, or null.
   */
  PortConstraint getSpc();

  /**
   * Returns the port constraint at the target, or null.
   */
  PortConstraint getTpc();

  /**
   * Returns the port candidates at the source, or null.
   */
  Collection getSourceCandidates();

  /**
   * Returns the port candidates at the target, or null.
   */
  Collection getTargetCandidates();

  /**
   * Returns the id of the source edge group, or null.
   */
  Object getSourceGroup();

  /**
   * Returns the id of the target edge group, or null.
   */
  Object getTargetGroup();

  /**
   * Returns the original edge a dummy edge stands for, or null for an original edge.
   */
  Edge getAssociatedEdge();

  /**
   * Returns the routing settings of the edge, or null.
   */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor();

  /**
   * Tells whether the edge has been reversed so that it points from a lower to a higher layer.
   */
  boolean isReversed();

  /**
   * Tells whether a same-layer edge is routed above its layer.
   */
  boolean isUpperSameLayerEdge();
}
