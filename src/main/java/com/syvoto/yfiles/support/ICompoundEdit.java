package com.syvoto.yfiles.support;

import com.syvoto.util.Disposable;

/**
 * An edit that collects the undo units recorded while it is open into one unit.
 */
public interface ICompoundEdit extends Disposable
{
  /**
   * Closes the edit and records the collected units as one.
   */
  void end();

  /**
   * Closes the edit and drops the collected units.
   */
  void cancel();
}
