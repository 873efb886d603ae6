/*
 * Enumerates the kinds of layer nodes the hierarchic layout distinguishes, each bound to a fixed
 * integer code that value() exposes and fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Helper enum to describe the type of a layer node.
 */
public enum NodeDataType {
	/**
	 * A node created from an original node.
	 */
	NORMAL(0),

	/**
	 * A dummy node used to store the coordinates of a bend of an edge.
	 */
	BEND(1),

	/**
	 * A dummy node that serves as a side proxy of a node.
	 */
	SIDE_PROXY(2),

	/**
	 * A dummy node that serves as a side proxy for edges connecting nodes in the same layer.
	 */
	SAME_LAYER_SIDE_PROXY(3),

	/**
	 * A dummy node used to store the position of labels.
	 */
	LABEL(4),

	/**
	 * A node which represents a group.
	 */
	GROUP(5),

	/**
	 * A node which represents a source edge group.
	 */
	SOURCE_GROUP_NODE(6),

	/**
	 * A node which represents a target edge group.
	 */
	TARGET_GROUP_NODE(7),

	/**
	 * A proxy node at the source side of a back loop.
	 */
	SOURCE_BACK_LOOP_PROXY(8),

	/**
	 * A proxy node at the target side of a back loop.
	 */
	TARGET_BACK_LOOP_PROXY(9),

	/**
	 * A center node for edges within the same layer.
	 */
	SAME_LAYER_CENTER_NODE(10),

	/**
	 * A distance node.
	 */
	DISTANCE_NODE(11),

	/**
	 * A node that marks the beginning of a group.
	 */
	GROUP_BEGIN(12),

	/**
	 * A node that marks the end of a group.
	 */
	GROUP_END(13),

	/**
	 * A dummy node that is placed in a layer of a group.
	 */
	GROUP_LAYER_DUMMY(14),

	/**
	 * A proxy node for an edge at a group.
	 */
	PROXY_FOR_EDGE_AT_GROUP(15),

	/**
	 * A proxy node for an edge that connects to the content of a group.
	 */
	PROXY_FOR_CONTENT_EDGE_AT_GROUP(16),

	/**
	 * A dummy node for recursive edges.
	 */
	RECURSIVE_EDGE_DUMMY(17);

  /**
   * Finds the constant by a linear scan over values() that matches the stored code, not the Java
   * ordinal; the codes here run 0 to 17 in declaration order, so fromOrdinal(4) yields LABEL,
   * while 18 or -1 matches nothing and throws IllegalArgumentException.
   */
  public static final NodeDataType fromOrdinal(int value)
  {
    for (NodeDataType e : values()) {
        if (value == e.value()) {
            return e;
        }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
		}

	/**
	 * Each constant stores the integer given in its declaration, which is what value() returns and
	 * fromOrdinal matches.
	 */
	private NodeDataType(int value)
	{
		code = value;
	}

	public int value()
	{
		return code;
}
	

	/**
	 * Code is fixed at construction.
	 */
	private final int code;
}
