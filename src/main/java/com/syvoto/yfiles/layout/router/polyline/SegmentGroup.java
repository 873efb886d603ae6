package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * The segments of several edges that share one location range and are placed as one. A segment of
 * the list may itself belong to a further group.
 */
class SegmentGroup {
  private final Interval range;
  private final List segmentInfos;

  /**
   * Creates a group over the given range; the list is held, not copied, so segments added to it
   * later belong to the group too.
   */
  SegmentGroup(Interval range, List segmentInfos) {
    this.range = range;
    this.segmentInfos = segmentInfos;
  }

  /**
   * Returns the segments of this group.
   */
  List getSegmentInfos() {
    return segmentInfos;
  }
}
