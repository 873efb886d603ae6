package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;

/**
 * A processor that a node placer creates for a subtree: it may change the graph and the given
 * maps before the subtree is placed, and undo those changes afterwards.
 */
public interface IProcessor {
  /**
   * Called before the subtree is placed; the three maps are the layout's maps that the processor
   * may fill for the nodes of the subtree.
   */
  void preProcess(IDataMap map1, IDataMap map2, IDataMap map3);

  /**
   * Called after the subtree is placed.
   */
  void postProcess();
}
