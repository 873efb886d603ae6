package com.syvoto.yfiles.view;

/**
 * The type of fixed crossing orientation.
 */
public enum BridgeCrossingPolicy {

  /** The horizontal segments are drawn over vertical ones. */
  HORIZONTAL_BRIDGES_VERTICAL(0),

  /** The vertical segments are drawn over horizontal ones. */
  VERTICAL_BRIDGES_HORIZONTAL(1),

  /**
   * The direction with less crossings is drawn over the direction with more crossings between them.
   */
  MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL(2),

  /**
   * The direction with less crossings is drawn over the direction with more crossings between them.
   */
  MORE_VERTICAL_BRIDGES_LESS_VERTICAL(3);

  /**
   * Stored code is separate from ordinal(); fromOrdinal and value() use this number, so reordering
   * constants keeps codes stable only if these values stay.
   */
  private final int policyValue;

  BridgeCrossingPolicy(int value) {
    this.policyValue = value;
  }

  public int value() {
    return policyValue;
  }

  /**
   * Despite its name this looks up by the stored code, not by ordinal(); an unknown code throws
   * IllegalArgumentException rather than returning null.
   */
  public static final BridgeCrossingPolicy fromOrdinal(int value) {
    for (BridgeCrossingPolicy item : BridgeCrossingPolicy.values()) {
      if (value == item.policyValue) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
