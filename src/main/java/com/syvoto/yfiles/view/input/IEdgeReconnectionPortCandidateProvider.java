package com.syvoto.yfiles.view.input;

/**
 * Offers the places an existing edge may be moved to when one of its ends is dragged.
 */
public interface IEdgeReconnectionPortCandidateProvider {
  /**
   * Gets the candidates the source end of the edge may be moved to.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context);

  /**
   * Gets the candidates the target end of the edge may be moved to.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context);
}
