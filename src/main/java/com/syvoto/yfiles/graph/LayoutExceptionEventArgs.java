package com.syvoto.yfiles.graph;

import com.syvoto.util.EventArgs;

/**
 * The arguments of the event that tells that a layout calculation failed: the exception the
 * layout algorithm threw.
 */
public class LayoutExceptionEventArgs implements EventArgs
{
  private final RuntimeException exception;

  public LayoutExceptionEventArgs(RuntimeException exception) {
    this.exception = exception;
  }

  public final RuntimeException getException() {
    return this.exception;
  }
}
