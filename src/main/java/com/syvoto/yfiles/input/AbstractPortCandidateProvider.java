package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Base class for port candidate providers that offer the same candidates for every query: all
 * source and target queries answer {@link #getPortCandidates(IInputModeContext)}.
 */
public abstract class AbstractPortCandidateProvider implements IPortCandidateProvider {
  /**
   * The owner whose candidates this provider offers; set by subclasses.
   */
  protected IPortOwner portOwner;

  protected AbstractPortCandidateProvider() {
  }

  /**
   * Gets the candidates for the given context.
   */
  protected abstract Iterable<IPortCandidate> getPortCandidates(IInputModeContext context);

  /**
   * Creates a candidate that creates a port at the given owner with the given location parameter
   * when it is chosen.
   */
  protected IPortCandidate createCallbackPort(IPortOwner owner, IPortLocationModelParameter locationModelParameter) {
    return new DefaultPortCandidate(owner, locationModelParameter);
  }

  @Override
  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate currentSourceCandidate) {
    return getPortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate currentTargetCandidate) {
    return getPortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge edge) {
    return getPortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge edge) {
    return getPortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
    return getPortCandidates(context);
  }

  @Override
  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
    return getPortCandidates(context);
  }
}
