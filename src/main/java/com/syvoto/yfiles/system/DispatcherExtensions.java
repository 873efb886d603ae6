package com.syvoto.yfiles.system;

import com.syvoto.yfiles.support.DispatcherTimer;

/**
 * Helpers for dispatcher timers.
 */
public final class DispatcherExtensions {
  private DispatcherExtensions() {
  }

  /**
   * Starts the timer if <code>enabled</code> is <code>true</code>, else stops it.
   */
  public static void isEnabled(DispatcherTimer timer, boolean enabled) {
    if (enabled) {
      timer.start();
    } else {
      timer.stop();
    }
  }
}
