package com.syvoto.yfiles.layout.multipage;

/**
 * The information a multi-page layout keeps about a node label.
 */
public interface INodeLabelInfo {

    /**
     * Returns the id of the node label of the original graph that this element stands for.
     */
    Object getId();
}
