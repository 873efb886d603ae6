/*
 * The side numbering of the hierarchic layout's edge routing: the sides of a node are counted
 * clockwise from the top, NORTH 0, EAST 1, SOUTH 2 and WEST 3, so that (b - a) & 3 tells how side b
 * lies from side a (0 the same side, 1 the next side clockwise, 2 the opposite side, 3 the next
 * side counterclockwise). A port that may lie at any side takes the index its caller gives. The
 * numbering is the newer EdgeRouter's.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.hierarchic.EdgeRouter;

/**
 * Side indices of the edge routing of the hierarchic layout.
 */
class DefaultEdgeRouter {
  private DefaultEdgeRouter() {
  }

  /**
   * Returns the clockwise index of the side, from 0 at the top; for any side, the given index.
   */
  static int getSideIndex(PortSide side, int anySideIndex) {
    return EdgeRouter.getSideIndex(side, anySideIndex);
  }
}
