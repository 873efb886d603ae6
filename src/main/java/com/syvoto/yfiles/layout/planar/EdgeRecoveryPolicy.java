/*
 * Names two policies for recovering an edge that was inserted as several pieces, each with a fixed
 * integer code.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;

/**
 * The edge recovery policy.
 */
@Internal
public enum EdgeRecoveryPolicy {
  UNIFY (1),

  SPLIT (0);

  public final int value;

  private EdgeRecoveryPolicy(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Matches against the value field, not the ordinal: 0 yields SPLIT even though SPLIT's ordinal
   * is 1, and an unknown code throws.
   */
  public static final EdgeRecoveryPolicy fromOrdinal(int value) {
    EdgeRecoveryPolicy result = null;
    EdgeRecoveryPolicy[] values = values();
    for (EdgeRecoveryPolicy policy : values) {
      if (value == policy.value) {
        result = policy;
        break;
      }
    }
    if (result == null){
      throw new IllegalArgumentException("Enum has no value " + value);
    }
    return result;
  }
}
