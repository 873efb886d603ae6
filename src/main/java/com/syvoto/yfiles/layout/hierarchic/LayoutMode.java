package com.syvoto.yfiles.layout.hierarchic;

/**
 * Whether the layered layout computes a new layout or keeps the given one as a sketch.
 */
public enum LayoutMode {
  /**
   * The layout is computed from scratch.
   */
  FROM_SCRATCH(0),

  /**
   * The layers and the order within them are taken from the current drawing.
   */
  INCREMENTAL(1);

  private final int value;

  private LayoutMode(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final LayoutMode fromOrdinal(int value) {
    for (LayoutMode e : LayoutMode.values()) {
      if (value == e.value)
        return e;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
