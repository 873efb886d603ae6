/*
 * Numeric codes for the kinds of node data in the incremental hierarchy, with fromOrdinal mapping
 * a code back to its constant. NormalNodeData reports NORMAL.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Enumeration defining node types used by the incremental
 * graph hierarchy.
 */
public enum NodeDataType
{
   NORMAL(0),
   BEND(1),
   SIDE_PROXY(2),
   SAME_LAYER_SIDE_PROXY(3),
   LABEL(4),
   GROUP(5),
   SOURCE_GROUP_NODE(6),
   TARGET_GROUP_NODE(7),
   SOURCE_BACKLOOP_PROXY(8),
   TARGET_BACKLOOP_PROXY(9),
   SAME_LAYER_CENTER_NODE(10),
   DISTANCE_NODE(11),
   GROUP_BEGIN(12),
   GROUP_END(13),
   GROUP_LAYER_DUMMY(14),
   PROXY_FOR_EDGE_AT_GROUP(15);


  public int value() {
    return value;
  }

  /**
   * Searches the constants in turn by stored value; any code outside 0 to 15 throws
   * IllegalArgumentException.
   */
  public static final NodeDataType fromOrdinal(int value) {
    for (NodeDataType o : NodeDataType.values()) {
      if (value == o.value)
        return o;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private NodeDataType(int value) {
    this.value = value;
  }

  public final int value;
};
