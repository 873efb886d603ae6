package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;

/**
 * Implemented by a component that is able to provide a planar embedding of a graph.
 */
@Deprecated
@Internal
public interface IEmbedder
{
    /**
     * Sets the planar information. It must be set before calling {@link #embed()}.
     * @param planInfo the planar information
     */
    void setPlanarInformation(PlanarInformation planInfo);

    /**
     * Constructs a planarization for the graph represented by the  PlanarInformation object.
     */
    void embed();

    /**
     * Clears any internal data structures.
     */
    void dispose();
}
