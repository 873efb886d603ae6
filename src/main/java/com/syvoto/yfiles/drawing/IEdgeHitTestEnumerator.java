package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IEdge;

/**
 * Finds the edges at a location; the key under which a canvas offers its edge hit test.
 */
public interface IEdgeHitTestEnumerator extends IHitTestEnumerator<IEdge> {
}
