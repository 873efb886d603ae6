/*
 * Declares a lookup of the items that depend on a given model item, and supplies a support class
 * whose two methods forward to a FoldingManager for its view id and for the view states of a
 * master edge, rejecting a null manager.
 */
package com.syvoto.yfiles.graph;

import java.util.Map;

/**
 * Utility methods for dependencies between the master and view
 * items of a folding view.
 */
interface FoldingDependencies
{
  public Iterable<IModelItem> getDependentItems(final IModelItem item);

  /**
   * Utilities for folding view based items.
   */
  public static class FoldingManagerSupport implements Dependencies.IFoldingManagerSupport
  {
    final public String getViewId(final FoldingManager foldingManager) {
      // The instanceof test fails only for null, so a null manager ends in the
      // IllegalArgumentException below rather than a NullPointerException.
      FoldingManager manager = foldingManager instanceof FoldingManager ? foldingManager : null;
      if (manager != null) {
        return manager.getViewId();
      } else {
        throw new IllegalArgumentException("The argument must be of type FoldingManager.");
      }
    }

    final public Iterable<Map.Entry<DummyEdgeId,IEdge>> getAllViewStates(final FoldingManager foldingManager, final IEdge master) {
      FoldingManager manager = foldingManager instanceof FoldingManager ? foldingManager : null;
      if (manager != null) {
        return manager.getViewStates(master);
      } else {
        throw new IllegalArgumentException("The argument must be of type FoldingManager.");
      }
    }
  }
}
