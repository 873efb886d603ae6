/*
 * Declares operations on the node order of a layered graph: an ordering test, applying a
 * permutation, building a comparator over lists, sorting by crossings or by priority, reordering
 * layers, and a reset; and the steps a sequencer calls around its run: prepare, weight ranges
 * per node, and clean-up.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Comparator;

/**
 Operations that determine and change the order of nodes in a layered graph.
 */
interface LayerSequencingHook {
  /**
   Returns whether a and b are ordered.
   */
  boolean isOrdered(Graph graph, Node a, Node b);

  void applyPermutation(Graph graph, int[] intItems, int[] ids);

  /**
   Creates a Comparator for the given lists.
   */
  Comparator createComparator(Graph graph, YList[] ylists, int[] direction);

  void sortByCrossings(Graph graph, ILayoutDataProvider hints, boolean innerfirst);

  void sortByPriority(Graph graph, ILayoutDataProvider hints, boolean allDirections);

  void reorderLayers(Graph graph, ILayers layers, ILayoutDataProvider incrementalHints);

  /**
   Called before the layers are sequenced.
   */
  void prepare(Graph graph, ILayoutDataProvider layoutData, boolean option);

  /**
   Writes for each node, by node index, the offset and the scale of the range its weights must stay in.
   */
  void assignWeightRanges(Graph graph, int[] weightOffsets, int[] weightScales);

  /**
   Called after the layers have been sequenced.
   */
  void cleanUp(Graph graph, ILayoutDataProvider layoutData, boolean option);

  /**
   * reset takes no graph, so any state it clears is held by the implementation.
   */
  void reset();
}
