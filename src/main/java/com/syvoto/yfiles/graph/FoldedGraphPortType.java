package com.syvoto.yfiles.graph;

/**
 * Describes the different types of ports regarding the dummy concept.
 */
public enum FoldedGraphPortType {
  /**
     * Indicates a port that is a master port.
     */
  MASTER_PORT(0),

  /**
     * Indicates a dummy port of a node.
     */
  DUMMY_NODE_PORT(1),

  /**
     * Indicates a dummy port of an edge.
     */
  DUMMY_EDGE_PORT(2);

  /**
   * The explicit value, not ordinal(), is what fromOrdinal matches, so reordering the constants
   * keeps the mapping.
   */
  public final int value;

  FoldedGraphPortType(int value) {
    this.value = value;
  }

  /**
       Gets the ordinal value of this instance
       @return int
       @see FoldedGraphPortType
     */
  public int value() {
    return value;
  }

  /**
       Gets the corresponding instance from the given ordinal value
       @param value The ordinal value of the expected identifier
       @return The {@link FoldedGraphPortType} with the given ordinal value
       @throws IllegalArgumentException No instance matching the given value is defined
       @see FoldedGraphPortType
     */
  public static final FoldedGraphPortType fromOrdinal(int value) {
    // Linear search; an undefined value such as 3 throws IllegalArgumentException.
    for (final FoldedGraphPortType identifier : values()) {
      if (value == identifier.value) {
        return identifier;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + (value));
  }
}
