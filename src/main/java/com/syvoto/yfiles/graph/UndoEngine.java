package com.syvoto.yfiles.graph;

/**
 * The undo engine of a graph, under the name the newer generation looks it up with; it is the
 * older {@link com.syvoto.yfiles.support.UndoEngine}.
 */
public class UndoEngine extends com.syvoto.yfiles.support.UndoEngine {
}
