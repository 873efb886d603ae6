package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns each node of a graph to a layer, given by an integer id (assignNodeLayer, the older form)
 * or by putting it into one of the layers it creates (assignLayers, the newer form). Each form
 * hands on to the other, so an implementation gives one of them.
 */
public interface ILayerer {
  /**
   * Writes the layer id, from 0 up, of every node into the given map. Edges that would point from
   * a higher to a lower layer are reversed in the graph and added to reversedEdges, so that after
   * the call every edge of the graph points to a higher layer or stays within one layer.
   * @return the number of layers
   */
  default int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
    LayerList layers = new LayerList();
    assignLayers(graph, layers, null);
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        layer.setInt(nc.node(), i);
      }
    }
    reversedEdges.splice(EdgeSequenceBuilder.collectReversedEdges(graph, layer));
    return layers.size();
  }

  /**
   * Creates the layers of the graph and puts each node into one, so that edges point to later
   * layers where possible; edges are left in their direction. A layerer of the older form hands
   * this on to an EdgeReversingLayerer, which runs assignNodeLayer.
   */
  default void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
    new EdgeReversingLayerer(this::assignNodeLayer).assignLayers(graph, layers, ldp);
  }
}
