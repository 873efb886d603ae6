package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;

/**
 * A processor that a node placer creates for a subtree: it may change the graph and the given
 * maps before the subtree is placed, and undo those changes afterwards.
 */
public interface IProcessor {
  /**
   * Called before the subtree is placed, with the layout's maps of the node placers, the port
   * assignments and the child comparators, which the processor may change for the nodes of the
   * subtree and for nodes it adds.
   */
  void preProcess(IDataMap nodePlacers, IDataMap portAssignments, IDataMap childComparators);

  /**
   * Called after the subtree is placed.
   */
  void postProcess();
}
