/*
 * Lists the port candidates an edge end may be reconnected to. For each end it asks the owner of
 * the port currently in use for an IPortCandidateProvider and delegates to it. Without one, it
 * returns a one-item list holding a candidate for the port the edge already uses, so that end can
 * only stay where it is.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;

/**
 * Default implementation of the {@link IEdgeReconnectionPortCandidateProvider} for an {@link IEdge}.
 * @deprecated
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public final class DefaultEdgePortsCandidateProvider implements IEdgeReconnectionPortCandidateProvider {
  private final IEdge edge;

  /**
   * Creates a new instance of this class.
   * @param edge The edge for which the provider will return the (currently possible) edge port candidates.
   */
  public DefaultEdgePortsCandidateProvider( IEdge edge) {
    this.edge = edge;
  }

  /**
   * The context is not used; the candidate wraps the existing port.
   */
  private DefaultPortCandidate createPortCandidate(IInputModeContext context, IPort port) {
    return new DefaultPortCandidate(port);
  }

  @Override
  public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
    // The owner's provider answers for the source role, so it can offer ports other than the
    // current one.
    IPortCandidateProvider portCandidateProvider = edge.getSourcePort().getOwner().lookup(IPortCandidateProvider.class);
    if (portCandidateProvider != null) {
      return portCandidateProvider.getSourcePortCandidates(context);
    }

    // Fallback: a new list each call, holding only the current source port.
    ArrayList<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
    candidates.add(createPortCandidate(context, edge.getSourcePort()));
    return candidates;
  }

  @Override
  public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
    // Same lookup for the target end, asking the owner's provider for target candidates.
    IPortCandidateProvider portCandidateProvider = edge.getTargetPort().getOwner().lookup(IPortCandidateProvider.class);
    if (portCandidateProvider != null) {
      return portCandidateProvider.getTargetPortCandidates(context);
    }

    ArrayList<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
    candidates.add(createPortCandidate(context, edge.getTargetPort()));
    return candidates;
  }
}
