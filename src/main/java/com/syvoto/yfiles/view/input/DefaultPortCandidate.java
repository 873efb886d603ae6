package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * The candidate of an existing port.
 */
public class DefaultPortCandidate implements IPortCandidate {
  private final IPort port;

  public DefaultPortCandidate(IPort port) {
    this.port = port;
  }

  public IPortOwner getOwner() {
    return port.getOwner();
  }

  public IPortLocationModelParameter getLocationParameter() {
    return port.getLocationParameter();
  }

  public IPort getPort() {
    return port;
  }

  /**
   * The port exists already, so it is returned.
   */
  public IPort createPort(IInputModeContext context) {
    return port;
  }
}
