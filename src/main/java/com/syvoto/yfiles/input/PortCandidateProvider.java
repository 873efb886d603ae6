/*
 * Provides port candidates from a list that callers fill explicitly. They can add ready-made
 * candidates, candidates built from an owner and a location parameter, or wrappers around an
 * owner's existing ports. The candidate query in the base class returns that list regardless of
 * the context, so the result depends only on what was added beforehand.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;

import java.util.ArrayList;
import java.util.List;

// Provides a fixed list of port candidates that are added explicitly.
public class PortCandidateProvider
  extends AbstractPortCandidateProvider
{

  /**
   * Adds a port candidate based on the provided port owner and location model parameter.
   * @param owner The {@link IPortOwner} to create the port candidate for.
   * @param portLocationModelParameter The {@link IPortLocationModelParameter} to use.
   * @return The {@link IPortCandidate} created and stored on this instance.
   */
  public IPortCandidate add(IPortOwner owner, IPortLocationModelParameter portLocationModelParameter) {
    // Builds a candidate through createCallbackPort and records it through add(IPortCandidate), so
    // overriding that method also affects this path.
    return this.add(createCallbackPort(owner, portLocationModelParameter));
  }

  /**
   * The getter returns this live list itself, so callers can also add, remove or clear entries
   * directly.
   */
  private final List<IPortCandidate> portCandidates = new ArrayList<IPortCandidate>();
  public final List<IPortCandidate> getPortCandidates() {
    return portCandidates;
  }


  /**
   * Takes a snapshot of the owner's current ports; ports added to the owner later are not picked
   * up, and calling this twice adds each port twice.
   */
  public void addExistingPorts(IPortOwner owner) {
    for (IPort port : owner.getPorts()) {
      add(new DefaultPortCandidate(port));
    }
  }

  /**
   * Adds the provided port candidate to the store.
   * @param portCandidate The port candidate to add.
   * @return The given parameter.
   */
  public IPortCandidate add(IPortCandidate portCandidate) {
    // No null check or duplicate filtering is done; candidates are returned in insertion order.
    portCandidates.add(portCandidate);
    return portCandidate;
  }

  /**
   * Overridden to return port candidates previously added by one of the {@link #add(IPortOwner, IPortLocationModelParameter)}
   * or {@link #add(IPortCandidate)} methods.
   * @param context The input mode context using this provider.
   * @return The previously added port candidates.
   */
  @SuppressWarnings("UnnecessaryLocalVariable")
  @Override
  protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context)
  {
    // Returns the live list, so later changes to the list are seen by whoever iterates it
    // afterwards.
    final List<IPortCandidate> candidates = getPortCandidates();
    return candidates;
  }
}
