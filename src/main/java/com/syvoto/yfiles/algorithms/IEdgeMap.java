package com.syvoto.yfiles.algorithms;

/**
 * Holds data for the edges of a graph.
 */
public interface IEdgeMap extends IDataMap {
}
