package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IBend;

/**
 * Finds the bends at a location; the key under which a canvas offers its bend hit test.
 */
public interface IBendHitTestEnumerator extends IHitTestEnumerator<IBend> {
}
