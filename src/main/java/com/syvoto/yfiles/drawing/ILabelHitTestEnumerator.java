package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.ILabel;

/**
 * Finds the labels at a location; the key under which a canvas offers its label hit test.
 */
public interface ILabelHitTestEnumerator extends IHitTestEnumerator<ILabel> {
}
