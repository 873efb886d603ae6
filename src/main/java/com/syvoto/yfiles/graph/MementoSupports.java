package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.support.IMementoSupport;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * The {@link IMementoSupport}s that the default lookups of the graph items offer; as a base of the
 * folded views, the {@link IFoldingView} that a {@link FoldingLookupChainLink} serves.
 */
abstract class MementoSupports implements IFoldingView
{
  /**
   * Stores and restores the layout of a node for undo.
   */
  static final IMementoSupport nodeMementoSupport = new NodeMementoSupport();

  MementoSupports() {
  }

  private static final class NodeMementoSupport implements IMementoSupport
  {
    public final Object getState(final Object context) {
      return RectangleExtensions.toRectD(((INode) context).getLayout());
    }

    public final void applyState(final Object context, final Object state) {
      INode node = (INode) context;
      RectD bounds = (RectD) state;
      // The layout is restored through the IReshapeable found by lookup, else through the layout
      // itself if it is reshapeable; otherwise nothing is changed.
      IReshapeable reshapeable = node.lookup(IReshapeable.class);
      if (reshapeable == null && node.getLayout() instanceof IReshapeable) {
        reshapeable = (IReshapeable) node.getLayout();
      }
      if (reshapeable != null) {
        reshapeable.reshape(bounds.x, bounds.y, bounds.width, bounds.height);
      }
    }

    public final boolean stateEquals(final Object state0, final Object state1) {
      return state0.equals(state1);
    }
  }
}
