package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * Implementation of this interface may provide port candidates for edges.
 */
public interface IPortCandidateProvider {
  /**
   * Retrieves possible candidates for a source port.
   * @param context The context to get services from.
   * @param currentSourceCandidate The current port candidate of the edge's source.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate currentSourceCandidate);

  /**
   * Retrieves possible candidates for a target port.
   * @param context The context to get services from.
   * @param currentTargetCandidate The current port candidate of the edge's target.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate currentTargetCandidate);

  /**
   * Retrieves possible candidates for the source port of the given edge.
   * @param context The context to get services from.
   * @param edge The edge in question.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge edge);

  /**
   * Retrieves possible candidates for the target port of the given edge.
   * @param context The context to get services from.
   * @param edge The edge in question.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge edge);

  /**
   * Retrieves possible candidates for a source port.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context);

  /**
   * Retrieves possible candidates for a target port.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context);
}
