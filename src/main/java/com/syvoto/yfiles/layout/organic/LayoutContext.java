package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.YRandom;

/**
 * The state of the running layout that force calculators and stages may query.
 */
interface LayoutContext {
  YRandom getRandom();

  LayoutDataProvider getDataProvider();

  /**
   * The factor by which forces are scaled in the current iteration.
   */
  double getForceScale();

  /**
   * The progress of the iterations, from 0 at the start to 1 at the end.
   */
  double getProgress();
}
