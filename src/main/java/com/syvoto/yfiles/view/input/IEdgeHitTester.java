package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * A hit tester for the Edge items of a graph.
 */
public interface IEdgeHitTester extends IHitTester<IEdge> {
}
