/*
 * A port candidate provider that gives an empty, unmodifiable sequence for every source and target
 * query, whatever the context, edge or candidate passed in.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A {@link com.syvoto.yfiles.input.IPortCandidateProvider} implementation that does not provide port candidates at all.
 */
public class EmptyPortsCandidateProvider implements IPortCandidateProvider
{
  /**
   * Returns a cached instance of this class.
   * <p>
   * Note that this implementation is stateless and subclasses should be stateless as well.
   * So sharing a single instance across the application should not cause any problems.
   * </p>
   */
  public static final IPortCandidateProvider INSTANCE = new EmptyPortsCandidateProvider();

  /**
   * Built once per instance and returned by every method, so callers always get the same empty
   * list, and trying to modify it throws UnsupportedOperationException.
   */
  private final Iterable<IPortCandidate> emptyCandidates =
      Collections.unmodifiableList(new ArrayList<IPortCandidate>());

  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate candidate) {
    return this.emptyCandidates;
  }

  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate candidate) {
    return this.emptyCandidates;
  }

  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge edge) {
    return this.emptyCandidates;
  }

  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge edge) {
    return this.emptyCandidates;
  }

  public Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
    return this.emptyCandidates;
  }

  public Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
    return this.emptyCandidates;
  }
}
