package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Tells the label placement which areas a node of the drawing occupies.
 */
interface OccupiedAreaProvider {

  /**
   * Returns the rectangles ({@link com.syvoto.yfiles.algorithms.YRectangle}) that
   * <code>node</code> occupies in <code>graph</code>.
   */
  public YList getOccupiedAreas(LayoutGraph graph, Node node);
}
