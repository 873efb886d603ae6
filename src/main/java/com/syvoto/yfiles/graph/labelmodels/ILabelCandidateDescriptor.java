package com.syvoto.yfiles.graph.labelmodels;

/**
 * Describes a label candidate, i.e. a label placed with a certain parameter, for automatic label
 * placement: how much overlapping nodes and edges costs the candidate.
 */
public interface ILabelCandidateDescriptor
{
  /**
   * Gets the penalty for a candidate that overlaps nodes.
   */
  double getNodeOverlapPenalty();

  /**
   * Gets the penalty for a candidate that overlaps edges.
   */
  double getEdgeOverlapPenalty();
}
