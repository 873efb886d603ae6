package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Describes the type for supplying an initial planar subgraph
 * of a graph. It can be replaced by an own implementation - in this way some
 * pre-processor can transform the graph.
 */
@Deprecated
@Internal
public interface IInitialPlanarSubgraph {
    /**
     * Gets an edge list of edges to hide.
     * @return an EdgeList containing the edges that were hidden
     */
    EdgeList getHiddenEdges();


    /**
     * Computes a planarization for a graph represented by the PlanarInformation object.
     */                          
    void createPlanarization(PlanarInformation planarInformation);
}
