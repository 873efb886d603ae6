package com.syvoto.yfiles.view;

/**
 * Reports the licence state of the canvas controls.
 * <p>
 * This project holds no licence: there is no key and no licence file, so {@link #getInfo()} always
 * reports the state {@link State#INVALID}.
 */
final class PortState {

  /**
   * The licence states.
   */
  enum State {
    /**
     * No valid licence was found.
     */
    INVALID(0);

    private final int value;

    State(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * The result of a licence check: the state, the text of the label on the canvas and the content
   * of the watermark.
   */
  static final class Info {
    private final State state;
    private final Object label;
    private final String watermarkContent;

    Info( State state, Object label, String watermarkContent ) {
      this.state = state;
      this.label = label;
      this.watermarkContent = watermarkContent;
    }

    public State getState() {
      return state;
    }

    public Object getLabel() {
      return label;
    }

    public String getWatermarkContent() {
      return watermarkContent;
    }
  }

  private PortState() {
  }

  /**
   * Gets the licence state. No licence is held, so the result is always {@link State#INVALID}.
   */
  static Info getInfo() {
    return new Info( State.INVALID, "Unlicensed", "Unlicensed" );
  }
}
