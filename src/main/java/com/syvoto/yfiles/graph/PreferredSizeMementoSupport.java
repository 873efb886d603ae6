/*
 * Reads and restores a label's preferred size for undo: the state is the size the label reports,
 * and restoring writes width and height to the label's IMutableSize lookup, doing nothing when the
 * label offers none.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutableSize;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * IMementoSupport implementation for Label Preferred Size.
 */
class PreferredSizeMementoSupport implements IMementoSupport
{
  static final IMementoSupport instance = new PreferredSizeMementoSupport();

  final public Object getState(final Object context) {
    ILabel label = (ILabel)context;
    return label.getPreferredSize();
  }

  final public void applyState(final Object context, final Object state) {
    ILabel label = (ILabel)context;
    ISize preferredSize = (ISize)state;
    IMutableSize mutablePreferredSize = LookupExtensions.lookup(IMutableSize.class, label);
    if (mutablePreferredSize != null) {
      mutablePreferredSize.setWidth(preferredSize.getWidth());
      mutablePreferredSize.setHeight(preferredSize.getHeight());
    }
  }

  final public boolean stateEquals(final Object state0, final Object state1) {
    // Both states are cast to SizeD, so each must be a SizeD value; equality compares width and
    // height exactly.
    SizeD s0 = (SizeD)state0;
    SizeD s1 = (SizeD)state1;
    return s0.width == s1.width && s0.height == s1.height;
  }
}
