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

  /**
   * Gets the candidates an edge may start at when it ends at the given candidate; by default the
   * same as without it.
   */
  default Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate target) {
    return getSourcePortCandidates(context);
  }

  /**
   * Gets the candidates an edge may end at when it starts at the given candidate; by default the
   * same as without it.
   */
  default Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate source) {
    return getTargetPortCandidates(context);
  }
}
