package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Collection;

/**
 * Layout information about an edge of the layered graph.
 */
public interface IEdgeData {
  PortConstraint getSourcePortConstraint();

  PortConstraint getTargetPortConstraint();

  Collection<PortCandidate> getSourcePortCandidates();

  Collection<PortCandidate> getTargetPortCandidates();

  /**
   * Returns the id of the source edge group, or null.
   */
  Object getSourceGroup();

  /**
   * Returns the id of the target edge group, or null.
   */
  Object getTargetGroup();

  /**
   * Returns the id of the source port group, or null.
   */
  Object getSourcePortGroup();

  /**
   * Returns the id of the target port group, or null.
   */
  Object getTargetPortGroup();

  /**
   * Returns the original edge a dummy edge stands for, or null for an original edge.
   */
  Edge getAssociatedEdge();

  /**
   * Returns the thickness of the edge.
   */
  double getThickness();

  /**
   * Tells whether the edge has been reversed so that it points from an earlier to a later layer.
   */
  boolean isReversed();

  /**
   * Returns the layout descriptor of the edge, or null.
   */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor();
}
