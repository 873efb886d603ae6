package com.syvoto.yfiles.view.input;

/**
 * Offers the places where edges may start or end at a port owner.
 */
public interface IPortCandidateProvider {
  /**
   * Gets the candidates an edge may start at.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context);

  /**
   * Gets the candidates an edge may end at.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context);
}
