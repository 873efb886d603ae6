package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ListCell;

/**
 Collects the sections of the sides of a node together with the edges
 of the node.
 */
interface SectionStore {

  /**
   Returns the first of the three sections of the node's given side.
   */
  EdgeSideList getFirstSection(int side);

  /**
   Returns the second of the three sections of the node's given side.
   */
  EdgeSideList getSecondSection(int side);

  /**
   Returns the third of the three sections of the node's given side.
   */
  EdgeSideList getThirdSection(int side);

  /**
   Returns the extent of the node's given side.
   */
  double getSideExtent(int side);

  /**
   Returns the offset of the node's given side.
   */
  double getSideOffset(int side);

  /**
   Returns the maximum over the lower bounds of the sections
   of the node's given side.
   */
  double getMaxSectionValue(int side);

  /**
   Returns the number of edges in the sections of the
   given side.
   */
  int getSideEdgeCount(int side);

  /**
   Returns the edges added to this store, or null if there are none.
   */
  EdgeList getEdges();

  /**
   Adds an edge to this store.
   */
  void addEdge(Edge edge);

  /**
   Returns the first cell of the added edges,
   or null if there are none.
   */
  ListCell getFirstEdgeCell();
}
