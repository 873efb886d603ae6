package com.syvoto.yfiles.view;

/**
 * Specifies how scrolling is performed when a scroll bar is used.
 */
public enum ScrollType {
  /**
   * One line each mouse click.
   */
  LINES(0),
  /**
   * One page each mouse click.
   */
  PAGE(1);

  private final int value;

  ScrollType(int value) {
    this.value = value;
  }

    public int value() {
        return value;
    }

    /**
     * Looks up by the stored value, not by Java ordinal, although the two match at present.
     */
    public static final ScrollType fromOrdinal(int value) {
      boolean flowFlag = CanvasControl.controlFlowFlag;
      for (ScrollType st : values()) {
        if (value == st.value()) {
          return st;

        }

        if (flowFlag) break;
      }

      // Unknown values throw instead of returning null.
      throw new IllegalArgumentException("Enum has no value " + value);
    }

}
