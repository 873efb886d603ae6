package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.LayoutKeys;

/**
 * The keys under which the organic layout finds its settings per node and edge.
 */
public class OrganicLayout {

  /**
   * Key of the nodes that the layout moves; the others keep their places.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY = LayoutKeys.AFFECTED_NODES_DPKEY;

  /**
   * Key of the preferred length of each edge.
   */
  public static final EdgeDpKey<Double> PREFERRED_EDGE_LENGTH_DPKEY =
      new EdgeDpKey<Double>(OrganicLayout.class, "PreferredEdgeLengthDpKey");

  /**
   * Key of the {@link GroupNodeMode} of each group node.
   */
  public static final NodeDpKey<GroupNodeMode> GROUP_NODE_MODE_DPKEY =
      new NodeDpKey<GroupNodeMode>(OrganicLayout.class, "GroupNodeModeDpKey");

  /**
   * Key of the directedness of each edge: 1 where the edge should point in the main direction, 0
   * where its direction does not matter.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(OrganicLayout.class, "EdgeDirectednessDpKey");
}
