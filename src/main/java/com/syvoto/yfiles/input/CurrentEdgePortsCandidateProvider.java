/*
 * Supplies, as the only port candidates for an edge, the ports the edge is attached to right now.
 * Source and target queries each wrap one port through the overridable createCandidate hook and
 * return a new one-element list per call.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;

import java.util.ArrayList;

/**
 * Overridable base implementation of {@link IEdgePortCandidateProvider} that supplies the
 * current source and target port of the edge as port candidates.
 */
public class CurrentEdgePortsCandidateProvider implements IEdgePortCandidateProvider {
  /**
   * Protected so subclasses can inspect the edge's ports and their owners; it is fixed at
   * construction.
   */
  protected final IEdge edge;


  /**
   * Initializes a new instance of the {@link CurrentEdgePortsCandidateProvider} class.
   *
   * @param edge The edge to use as basis for port candidate calculation.
   */
  public CurrentEdgePortsCandidateProvider(IEdge edge) {
    this.edge = edge;
  }

  /**
   * Creates a {@link com.syvoto.yfiles.input.DefaultPortCandidate} for the given port.
   * @return A port candidate.
   */
  protected DefaultPortCandidate createCandidate(IInputModeContext context, IPort port) {
    // Ignores context here; subclasses can override to use it or to build another candidate type.
    return new DefaultPortCandidate(port);
  }


  /**
   * Returns a port candidate only for the current source port.
   * @param context The input mode context.
   */
  @Override
  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
    // A fresh list per call means callers may modify the result without affecting later queries.
    ArrayList<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
    candidates.add(createCandidate(context, edge.getSourcePort()));
    return candidates;
  }


  /**
   * Returns a port candidate only for the current target port.
   * @param context The input mode context.
   */
  @Override
  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
    ArrayList<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
    candidates.add(createCandidate(context, edge.getTargetPort()));
    return candidates;
  }
}
