package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * A hit tester for the Node items of a graph.
 */
public interface INodeHitTester extends IHitTester<INode> {
}
