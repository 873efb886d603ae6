/*
 * Data provider keys that describe the grouping of a layout graph: which nodes are groups, the id
 * of every node and of its parent group, and the insets and minimum size of group nodes.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.geom.Insets;

public final class GroupingKeys {
  private GroupingKeys() {
  }

  /**
   * Marks the group nodes with true.
   */
  public static final NodeDpKey<Boolean> GROUP_DPKEY =
      new NodeDpKey<Boolean>(GroupingKeys.class, "GroupDpKey");

  /**
   * Gives every node an id that PARENT_NODE_ID_DPKEY values refer to.
   */
  public static final NodeDpKey<Object> NODE_ID_DPKEY =
      new NodeDpKey<Object>(GroupingKeys.class, "NodeIdDpKey");

  /**
   * Gives every node the id of the group node it lies in; top-level nodes have none.
   */
  public static final NodeDpKey<Object> PARENT_NODE_ID_DPKEY =
      new NodeDpKey<Object>(GroupingKeys.class, "ParentNodeIdDpKey");

  /**
   * The insets kept free inside a group node around its content.
   */
  public static final NodeDpKey<Insets> GROUP_NODE_INSETS_DPKEY =
      new NodeDpKey<Insets>(GroupingKeys.class, "GroupNodeInsetsDpKey");

  /**
   * The size a group node keeps at least.
   */
  public static final NodeDpKey<YDimension> MINIMUM_NODE_SIZE_DPKEY =
      new NodeDpKey<YDimension>(GroupingKeys.class, "MinimumNodeSizeDpKey");
}
