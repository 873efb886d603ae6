package com.syvoto.yfiles.layout.hierarchic;

/**
 * How an item is inserted into an existing layout.
 */
public enum IncrementalHintType {
  /**
   * The item is laid out from scratch.
   */
  NONE(0),

  /**
   * The node is put into a suitable layer of the existing layering.
   */
  LAYER_INCREMENTALLY(1),

  /**
   * The item keeps its layer and is put into a suitable position within it.
   */
  SEQUENCE_INCREMENTALLY(2);

  private final int value;

  private IncrementalHintType(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final IncrementalHintType fromOrdinal(int value) {
    for (IncrementalHintType e : IncrementalHintType.values()) {
      if (value == e.value)
        return e;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
