/*
 * Lists the three validity states a port candidate can have, each with a fixed integer code.
 */
package com.syvoto.yfiles.input;

public enum PortCandidateValidity {
  VALID(0),
  INVALID(1),
  DYNAMIC(2);

  public final int value;

  PortCandidateValidity(int value) {
    this.value = value;
  }

  public int value() {
    return this.value;
  }

  /**
   * Matches on the stored code, not on the enum's ordinal; for example, 2 gives DYNAMIC and 3
   * throws IllegalArgumentException.
   */
  public static final PortCandidateValidity fromOrdinal(int value) {
    for (PortCandidateValidity o : PortCandidateValidity.values()) {
      if (value == o.value) {
        return o;
      }
    }

    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
