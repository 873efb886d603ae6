package com.syvoto.yfiles.layout.hierarchic;

/**
 * Creates the hints that tell how nodes and edges are inserted into an existing layout.
 */
public interface IIncrementalHintsFactory {
}
