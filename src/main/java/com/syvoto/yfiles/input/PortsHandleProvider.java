/*
 * Collects the handles of every port of one owner by asking each port's lookup for an IHandle.
 * Ports without a handle are skipped, and overriding getHandle changes how each handle is found.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides the handles of the ports of a port owner (normally a node).
 */
public class PortsHandleProvider implements IHandleProvider {
  protected final IPortOwner portOwner;

  /**
   * Creates a new instance with the given <code>portOwner</code>.
   */
  public PortsHandleProvider(IPortOwner portOwner) {
    this.portOwner = portOwner;
  }

  /**
   * Gets all handles for all ports that the given <code>portOwner</code> contains.
   * <p>
   * Adds the {@link #getHandle(IPort) handle} for each port that has one to the resulting collection.
   * </p>
   */
  @Override
  public final Collection<IHandle> getHandles(IInputModeContext context) {

    ArrayList<IHandle> handles = new ArrayList<IHandle>();
    // A new list is built on every call, so port changes since the last call are reflected.
    for (IPort port : portOwner.getPorts()) {
      IHandle portHandle = getHandle(port);
      if (portHandle != null) {
        handles.add(portHandle);
      }
    }
    return handles;
  }

  /**
   * Gets the handle for the given port.
   * <p>
   * This method determines the handle for the <code>port</code> by a lookup. Other handle
   * types for ports can be supported by overriding this method accordingly.
   * </p>
   * @param port The port for which a handle is requested.
   */
  protected IHandle getHandle(IPort port) {
    return port.lookup(IHandle.class);
  }
}
