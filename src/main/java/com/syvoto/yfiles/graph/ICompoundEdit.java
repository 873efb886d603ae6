package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IDisposable;

/**
 * An edit that groups the changes made between its creation and {@link #commit()} into one undo step.
 * Disposing an edit that was neither committed nor cancelled commits it.
 */
public interface ICompoundEdit extends IDisposable
{
  /**
   * Records the changes made since the edit began.
   */
  void commit();

  /**
   * Drops the edit, so that it records nothing.
   */
  void cancel();
}
