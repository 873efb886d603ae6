package com.syvoto.util;

/**
 * The arguments of an event whose handlers can cancel the action it announces.
 */
public class CancelEventArgs implements EventArgs {
  private boolean cancel;

  /**
   * Gets whether the action is to be canceled.
   */
  public boolean isCancel() {
    return cancel;
  }

  /**
   * Sets whether the action is to be canceled.
   */
  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }
}
