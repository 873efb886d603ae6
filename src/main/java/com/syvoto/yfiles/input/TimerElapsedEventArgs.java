/*
 * Mutable event data carrying one integer id, which is 0 until setId is called.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;

final class TimerElapsedEventArgs implements EventArgs {
  private int id;

  /**
   * Gets the id.
   */
  public final int getId() {
    return id;
  }

  public final void setId(int id) {
    this.id = id;
  }

}
