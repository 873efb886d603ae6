package com.syvoto.yfiles.algorithms;

import java.util.List;

/**
 * Runs lists of tasks.
 */
public interface ITaskExecutor {
  /**
   * Runs all tasks of the list, which are <code>Runnable</code>s, and returns when all are done.
   */
  void execute(List tasks);

  /**
   * Releases the resources of this executor; it must not be used afterwards.
   */
  void dispose();
}
