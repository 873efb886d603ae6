package com.syvoto.yfiles.input;

/**
 * Provides port candidates for the source and the target end of an edge.
 */
public interface IEdgePortCandidateProvider {
  /**
   * Provides the port candidates for the edge's source port.
   * @param context The context.
   * @return The candidates.
   */
  Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context);

  /**
   * Provides the port candidates for the edge's target port.
   * @param context The context.
   * @return The candidates.
   */
  Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context);
}
