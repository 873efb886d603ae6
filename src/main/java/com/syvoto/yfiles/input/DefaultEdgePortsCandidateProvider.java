/*
 * Asks the node that owns the edge's current source or target port for its IPortCandidateProvider
 * and returns that provider's candidates for the edge. When the owner has no such provider, it
 * falls back to the base behavior, which offers only the port the edge currently uses at that end.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * {@link CurrentEdgePortsCandidateProvider} that looks up port candidate providers
 * for the owner nodes of the edge's ports.
 */
public class DefaultEdgePortsCandidateProvider extends CurrentEdgePortsCandidateProvider {
  /**
   * Initializes a new instance of the {@link DefaultEdgePortsCandidateProvider} class.
   *
   * @param edge The edge to use as basis for port candidate calculation.
   */
  public DefaultEdgePortsCandidateProvider(IEdge edge) {
    super(edge);
  }

  @Override
  public Iterable<IPortCandidate> getSourcePortCandidates(final IInputModeContext context) {
    // Only the source port's owner is consulted; the provider's result is returned unchanged, with
    // no fallback candidates added.
    final IPortCandidateProvider provider = edge.getSourcePort().getOwner().lookup(IPortCandidateProvider.class);
    if (provider != null) {
      return provider.getSourcePortCandidates(context, edge);
    }
    return super.getSourcePortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getTargetPortCandidates(final IInputModeContext context) {
    // Mirrors the source case using the target port's owner.
    final IPortCandidateProvider provider = edge.getTargetPort().getOwner().lookup(IPortCandidateProvider.class);
    if (provider != null) {
      return provider.getTargetPortCandidates(context, edge);
    }
    return super.getTargetPortCandidates(context);
  }
}
