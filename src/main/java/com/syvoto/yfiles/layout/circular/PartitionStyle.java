package com.syvoto.yfiles.layout.circular;

/**
 * Specifies how the nodes are distributed within a partition.
 */
public enum PartitionStyle {
  /**
   * Nodes are distributed along a circle segment inside the partition.
   */
  CYCLE(0),
  /**
   * Nodes are placed in a disk-like arrangement inside the partition.
   */
  DISK(1),
  /**
   * Nodes are placed in an organic arrangement inside the partition.
   */
  ORGANIC(2);
  // data members
  private final int styleValue;

  // accessor section
  /**
   * Returns the integer representation of this partition style.
   */
  public int value() {
    return styleValue;
  }

  // constructor section
  private PartitionStyle(int flagValue) {
    // Values are fixed per constant and read back by fromOrdinal, so they must stay unique across
    // the enum.
    styleValue = flagValue;
  }

  /**
   * This is a helper method to return a PartitionStyle value based on the given ordinal.
   */
  public final static PartitionStyle fromOrdinal(int value) {
    // Matches on the stored style value rather than the ordinal, so the two may differ without
    // breaking lookups; any value not listed throws instead of returning null.
    for (PartitionStyle x : values()) {
      if (value == x.styleValue) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
