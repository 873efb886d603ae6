package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.INode;

/**
 * Finds the nodes at a location; the key under which a canvas offers its node hit test.
 */
public interface INodeHitTestEnumerator extends IHitTestEnumerator<INode> {
}
