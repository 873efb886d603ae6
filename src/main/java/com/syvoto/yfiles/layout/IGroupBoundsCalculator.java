/*
 * Computes the box a group node gets from the nodes placed inside it.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

public interface IGroupBoundsCalculator {

  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes);
}
