package com.syvoto.yfiles.layout.multipage;

/**
 * The information a multi-page layout keeps about an edge label.
 */
public interface IEdgeLabelInfo {

    /**
     * Returns the id of the edge label of the original graph that this element stands for.
     */
    Object getId();
}
