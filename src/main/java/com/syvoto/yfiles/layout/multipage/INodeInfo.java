package com.syvoto.yfiles.layout.multipage;

/**
 * The information a multi-page layout keeps about a node.
 */
public interface INodeInfo {

    /**
     * Returns the id of the node of the original graph that this element stands for.
     */
    Object getId();
}
