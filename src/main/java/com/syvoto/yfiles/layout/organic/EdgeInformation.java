package com.syvoto.yfiles.layout.organic;

/**
 * The state of an edge during the iterations of the {@link IterativeLayoutEngine}.
 */
interface EdgeInformation extends EdgeData {
  /**
   * The preferred length of the edge between the centers of its end nodes: its preferred length
   * plus the radii of both end nodes.
   */
  double getPreferredLengthCumulated();
}
