package com.syvoto.yfiles.algorithms;

import java.util.Iterator;

/**
 * The view of a graph that layouters need besides its geometry: its nodes, its edges and its
 * registered data providers.
 */
public interface IGraphInterface {
  /**
   * Returns an iterator over the nodes of the graph.
   */
  Iterator nodeObjects();

  /**
   * Returns an iterator over the edges of the graph.
   */
  Iterator edgeObjects();

  /**
   * Returns the source node of an edge of the graph.
   */
  Object getSource(Object edge);

  /**
   * Returns the target node of an edge of the graph.
   */
  Object getTarget(Object edge);

  /**
   * Returns the data provider registered under <code>dataKey</code>, or <code>null</code>.
   */
  IDataProvider getDataProvider(Object dataKey);
}
