package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

class EdgeReversingLayerer implements ILayerer {
  private LayerIdAssigner layerer;

  /**
   * Creates an <code>EdgeReversingLayerer</code> with the given
   * core layerer.
   */
  public EdgeReversingLayerer(final LayerIdAssigner _layerer) {
    // A null core layerer is rejected here so assignLayers never has to check for it.
    if (_layerer == null) {
      throw new IllegalArgumentException();
    }
    layerer = _layerer;
  }

  /**
   * Assigns layers to the nodes of the specified graph structure.
   */
  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider portConstraints) {
    //perform layer assignment using the core layerer
    EdgeList reversedEdges = new EdgeList();
    INodeMap nodeToLayer = graph.createNodeMap();
    // The core layerer fills nodeToLayer and collects the edges it reversed. The layer indices are
    // expected to fall within [0, layerCount).
    int layerCount = layerer.assignNodeLayer(graph, nodeToLayer, reversedEdges);

    //create the needed layers
    for (int i = 0; i < layerCount; i++) {
      layers.insert(LayerType.NORMAL, i);
      if (HierarchicLayoutCore.stopFlag) break;
    }

    //init the layer data
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();
      layers.getLayer(nodeToLayer.getInt(node)).add(node);
      if (HierarchicLayoutCore.stopFlag) break;
    }

    //reverse the edges that were reported as reversed by the core layerer
    for (ListCell cell = reversedEdges.firstCell(); cell != null; cell = cell.succ()) {
      // Edges are reversed only after every node has been placed in its layer, so the layering is
      // based on the original edge directions.
      graph.reverseEdge((Edge) cell.getInfo());
      if (HierarchicLayoutCore.stopFlag) return;
    }

    graph.disposeNodeMap(nodeToLayer);
  }

  /**
   * Returns the core {@link LayerIdAssigner} algorithm.
   */
  public LayerIdAssigner getLayerer() {
    return layerer;
  }
  
  /**
   * Sets the core {@link LayerIdAssigner} algorithm to use.
   */
  public void setLayerer(LayerIdAssigner _layerer) {
    if (_layerer == null) {
      throw new IllegalArgumentException();
    }
    layerer = _layerer;
  }
}
