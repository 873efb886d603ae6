package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;

/**
 * Gives access to the planar information.
 * In a PlanarInformation structure, the order of the edges adjacent to a node
 * is stored assuming a counterclockwise order. This order should not be destroyed
 * so it must be stored in a temporary copy that has the same order. As there are two
 * ways to do that (store order of edges by node or reconstruct order with a Data Provider)
 * this order can be encapsulated using this interface.
 */
@Deprecated
@Internal
public interface IEdgeOrder
{
    /**
     * Gets the following edge adjacent to <code>edge</code>. 
     * @param edge the actual edge
     * @return the edge that follows <code>edge</code>
     */
    Edge followingEdge(Edge edge);
}
