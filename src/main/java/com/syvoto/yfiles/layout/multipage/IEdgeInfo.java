package com.syvoto.yfiles.layout.multipage;

/**
 * The information a multi-page layout keeps about an edge.
 */
public interface IEdgeInfo {

    /**
     * Returns the id of the edge of the original graph that this element stands for.
     */
    Object getId();

    /**
     * Returns the type of the edge.
     */
    EdgeType getType();
}
