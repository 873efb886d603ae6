package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * The arguments of the event that a {@link LayoutExecutor} raises when its layout has been applied,
 * or has failed.
 */
public class LayoutEventArgs implements IEventArgs
{
  private final RuntimeException exception;

  /**
   * Creates the arguments of a layout that was applied without failure.
   */
  public LayoutEventArgs() {
    this(null);
  }

  /**
   * Creates the arguments of a layout that failed with the given exception.
   */
  public LayoutEventArgs(RuntimeException exception) {
    this.exception = exception;
  }

  /**
   * Gets the exception the layout calculation failed with, or <code>null</code> if the layout was
   * applied.
   */
  public final RuntimeException getException() {
    return exception;
  }
}
