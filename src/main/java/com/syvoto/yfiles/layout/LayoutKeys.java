/*
 * Data provider keys shared by the layout algorithms: the nodes and edges a layout should change,
 * and an id for every node.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

public final class LayoutKeys {
  private LayoutKeys() {
  }

  /**
   * Marks the nodes that a layout should change with true.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY =
      new NodeDpKey<Boolean>(LayoutKeys.class, "AffectedNodesDpKey");

  /**
   * Marks the edges that a layout should change with true.
   */
  public static final EdgeDpKey<Boolean> AFFECTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(LayoutKeys.class, "AffectedEdgesDpKey");

  /**
   * Gives every node an id that stays the same across layout runs.
   */
  public static final NodeDpKey<Object> NODE_ID_DPKEY =
      new NodeDpKey<Object>(LayoutKeys.class, "NodeIdDpKey");
}
