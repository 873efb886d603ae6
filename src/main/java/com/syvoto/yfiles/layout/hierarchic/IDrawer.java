package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns the coordinates of the nodes of a layered graph whose layers are already ordered.
 */
public interface IDrawer {
  /**
   * Places the nodes of the given layers, the first layer on top.
   */
  void assignCoordinates(LayoutGraph graph, NodeList[] layers, IDataProvider layerIds);

  /**
   * Sets the map that holds a non-null value for each dummy node.
   */
  void setDummyMap(INodeMap dummyMap);

  void setMinimalNodeDistance(double distance);

  void setMinimalEdgeDistance(double distance);

  void setMinimalMultiEdgeDistance(double distance);

  void setMinimalLayerDistance(double distance);
}
