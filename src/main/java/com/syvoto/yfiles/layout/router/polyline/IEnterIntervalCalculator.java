package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * Offers the path search further intervals through which a path may enter a cell, besides the
 * border the cell shares with the current one.
 */
interface IEnterIntervalCalculator {

  /**
   * Appends the intervals of the given periphery (the border between the cell of the entrance and
   * the next cell) through which the path may enter the next cell.
   */
  void appendEnterIntervals(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                            List<Object> target, PathSearchContext context);
}
