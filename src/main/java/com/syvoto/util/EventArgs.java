package com.syvoto.util;

/**
 * Marker type of the arguments of events.
 */
public interface EventArgs {
  /**
   * Arguments that carry no data.
   */
  EventArgs EMPTY = new EventArgs() {
  };
}
