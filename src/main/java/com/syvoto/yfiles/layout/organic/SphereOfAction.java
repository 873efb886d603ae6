/*
 * Enumerates which nodes the edge shortening and relaxing steps apply to, pairing each constant
 * with a fixed integer code. fromOrdinal maps a code back to its constant by searching values()
 * for a matching value field, not the Java ordinal, and throws IllegalArgumentException for any
 * code that no constant carries.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * The SphereOfAction defines the set of nodes to which the critical edge shortening and
 * critical edge relaxing procedures are applied.
 *
 */

public enum SphereOfAction
{
  /**
   * Configures the layouter to apply the steps to all nodes.
   */
  ALL(0),
  /**
   * Configures the layouter to apply the steps mainly to selected nodes but to a lesser extent
   * also to the unselected nodes.
   */
  MAINLY_SELECTION(1),
  /**
   * Configures the layouter to apply the steps only to the selected nodes.
   */
  ONLY_SELECTION(2);

  public final int value;

  SphereOfAction(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final SphereOfAction fromOrdinal(int value) {
    for (SphereOfAction ms : SphereOfAction.values()) {
      if (value == ms.value) {
        return ms;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
