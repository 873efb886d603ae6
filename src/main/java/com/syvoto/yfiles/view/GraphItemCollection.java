package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IGraph;

/**
 * The items of a graph as an observable collection, for the indicator managers of a
 * {@link GraphControl}; call {@link #dispose()} to stop listening to the graph.
 */
class GraphItemCollection extends GraphItemsObservableCollection {
  public GraphItemCollection(IGraph graph) {
    super(graph);
  }
}
