/*
 * Declares access to per-layer LayerPositions by index and to their neighbours, to the minimum,
 * maximum, gap and size recorded per position, and to one shared edge list that can be extended
 * and walked from its head cell.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ListCell;

/**
 * Gives access to the positions of layers, their bounds and the collected edges.
 */
interface LayerTable
{
  //start interface methods

  LayerPositions getLayer(int index);

  LayerPositions getSuccessorLayer(int layer);

  LayerPositions getPredecessorLayer(int layer);

  double getLayerMin(int pos);

  double getLayerMax(int pos);

  double getLayerGap(int pos);

  int getLayerSize(int pos);

  EdgeList getEdges();

  void addEdge(Edge edge);

  ListCell getHeadCell();

  //end interface methods
}
