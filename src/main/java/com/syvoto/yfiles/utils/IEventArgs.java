package com.syvoto.yfiles.utils;

/**
 * Base interface of the arguments that are passed to an {@link IEventHandler}.
 */
public interface IEventArgs {
  /**
   * Arguments for events that carry no data.
   */
  public static final IEventArgs EMPTY = new IEventArgs() {
  };
}
