package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.ILabeledItem;

/**
 * Finds the labeled items at a location; the key under which a canvas offers its labeled item hit test.
 */
public interface ILabeledItemHitTestEnumerator extends IHitTestEnumerator<ILabeledItem> {
}
