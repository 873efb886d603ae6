package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.support.IMementoSupport;

/**
 * Holds the {@link IMementoSupport} that {@link DefaultLabelLookup} offers for all labels.
 */
final class ClipRegion
{
  /**
   * Stores and restores the preferred size of a label for undo, as {@link PreferredSizeMementoSupport} does.
   */
  static final IMementoSupport MEMENTO_SUPPORT = new LabelMementoSupport();

  private ClipRegion() {
  }

  private static final class LabelMementoSupport implements IMementoSupport
  {
    public final Object getState(final Object context) {
      return PreferredSizeMementoSupport.instance.getState(context);
    }

    public final void applyState(final Object context, final Object state) {
      PreferredSizeMementoSupport.instance.applyState(context, state);
    }

    public final boolean stateEquals(final Object state0, final Object state1) {
      return PreferredSizeMementoSupport.instance.stateEquals(state0, state1);
    }
  }
}
