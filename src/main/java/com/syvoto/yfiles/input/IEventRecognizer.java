package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;

/**
 * Interface for event recognizer callbacks.
 * 
 * <p>
 * Used to customize events for various input modes.
 * </p>
 */
public interface IEventRecognizer {
  /**
   * Returns <code>true</code> if and only if the event is recognized.
   * @param sender The sender of the event.
   * @param evt The event arguments.
   */
  public boolean isRecognized(Object sender, EventArgs evt);
}
