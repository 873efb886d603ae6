package com.syvoto.yfiles.graph;

/**
 * Describes the different types of nodes regarding the dummy concept.
 */
public enum FoldedGraphNodeType {
  /**
     * Indicates a node that is a master node.
     */
  MASTER_NODE(0),

  /**
     * Indicates a dummy node.
     */
  DUMMY_NODE(1),

  /**
     * Indicates a dummy node that represents a node.
     */
  DUMMY_REPRESENTING_NODE(2),

  /**
     * Indicates a node that is not represented.
     */
  NOT_REPRESENTED(3);

  /**
   * The explicit value, not ordinal(), is what fromOrdinal matches, so reordering the constants
   * does not change the mapping.
   */
  public final int value;

  FoldedGraphNodeType(int value) {
    this.value = value;
  }

  /**
       Gets the ordinal value of this instance
       @return int
       @see FoldedGraphNodeType
     */
  public int value() {
    return value;
  }

  /**
       Gets the corresponding instance from the given ordinal value
       @param value The ordinal value of the expected identifier
       @return The {@link FoldedGraphNodeType} with the given ordinal value
       @throws IllegalArgumentException No instance matching the given value is defined
       @see FoldedGraphNodeType
     */
  public static final FoldedGraphNodeType fromOrdinal(int value) {
    // Linear search over the constants; an undefined value such as 4 throws instead of returning
    // null.
    for (final FoldedGraphNodeType identifier : values()) {
      if (value == identifier.value) {
        return identifier;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + (value));
  }
}
