/*
 * Carries a port together with the owner it was given at construction. The port goes to the
 * ItemEventArgs base, and the owner is stored here unchanged.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments providing additional information about events concerning {@link IPort}s.
 */

public final class PortEventArgs extends ItemEventArgs<IPort> {

    private final IPortOwner owner;

    /**
     * Creates an instance of this class associated with the affected {@code port} and
     * the {@code owner} of the port.
     *
     * @param port the affected port
     * @param owner the owner of the port
     */
    public PortEventArgs(final IPort port, final IPortOwner owner) {
        super(port);
        // Nothing checks the owner, so a null owner is stored and getOwner returns it as is.
        this.owner = owner;
    }

    /**
     * Gets the item owning the port this event is associated with.
     *
     * @return the owner of the port
     */
    public final IPortOwner getOwner() {
        return owner;
    }
}
