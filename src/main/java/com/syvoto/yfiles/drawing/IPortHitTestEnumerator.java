package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IPort;

/**
 * Finds the ports at a location; the key under which a canvas offers its port hit test.
 */
public interface IPortHitTestEnumerator extends IHitTestEnumerator<IPort> {
}
