/*
 * Partition layout styles, each with a fixed integer code that fromOrdinal maps back, throwing
 * IllegalArgumentException for any other code.
 */
package com.syvoto.yfiles.layout.circular;

public enum PartitionLayoutStyle {
  CYCLE(0),
  DISK(1),
  ORGANIC(2);
  public final int value;
  private PartitionLayoutStyle(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final PartitionLayoutStyle fromOrdinal(int value) {
    for (PartitionLayoutStyle e : values()) {
      if (value == e.value)
        return e;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
