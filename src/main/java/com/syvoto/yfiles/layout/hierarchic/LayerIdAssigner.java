/*
 * The older form of a layerer, which EdgeReversingLayerer runs as the core of a layerer of
 * the newer form: it writes the layer id of each node into a map, reverses the edges that would
 * point to an earlier layer and reports them.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A layerer that assigns layer ids.
 */
interface LayerIdAssigner {
  /**
   * Writes the layer id, from 0 up, of every node into the map, reverses the edges that would
   * point to an earlier layer and adds them to reversedEdges.
   * @return the number of layers
   */
  int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges);
}
