package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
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
  IPortLocationModelParameter getLocationParameter();

  /**
   * Gets the existing port, or <code>null</code> if the port is only created on connection.
   */
  IPort getPort();

  /**
   * Gets the port to connect to, creating it if it doesn't exist yet.
   */
  IPort createPort(IInputModeContext context);
}
