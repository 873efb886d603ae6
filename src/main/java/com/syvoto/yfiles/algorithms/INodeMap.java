package com.syvoto.yfiles.algorithms;

/**
 * Holds data for the nodes of a graph.
 */
public interface INodeMap extends IDataMap {
}
