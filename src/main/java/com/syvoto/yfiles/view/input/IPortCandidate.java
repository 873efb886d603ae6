package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * A place where an edge may end: an existing port, or a port that is created when the edge is
 * connected there.
 */
public interface IPortCandidate {
  /**
   * Gets the owner of the port.
   */
  IPortOwner getOwner();

  /**
   * Gets the parameter that places the port at its owner.
   */
  com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter getLocationParameter();

  /**
   * Gets the existing port, or <code>null</code> if the port is only created on connection.
   */
  IPort getPort();

  /**
   * Gets the port to connect to, creating it if it doesn't exist yet.
   */
  IPort createPort(IInputModeContext context);

  /**
   * Gets the tag that the creator of the candidate gave it; <code>null</code> by default.
   */
  default Object getCandidateTag() {
    return null;
  }

  /**
   * Gets whether the candidate may be used; a candidate is valid by default.
   */
  default PortCandidateValidity getValidity() {
    return PortCandidateValidity.VALID;
  }

  /**
   * Gets the candidate for the given location, which a {@link PortCandidateValidity#DYNAMIC}
   * candidate decides there; any other candidate is the same everywhere, so it returns itself.
   */
  default IPortCandidate getPortCandidateAt(IInputModeContext context, PointD location) {
    return this;
  }
}
