package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

  /**
   * Returns the range in which the segments of this group are placed.
   */
  Interval getRange() {
    return range;
  }

  /**
   * Splits off the segments that cannot share one location with the others: the segments are
   * swept in the order of their location ranges, and a new group starts whenever the common part
   * of the ranges so far would become empty. The first such set stays in this group; each further
   * set forms a group of its own.
   */
  void split() {
    List<SegmentInfo> sorted = new ArrayList<SegmentInfo>(segmentInfos);
    Collections.sort(sorted, new Comparator<SegmentInfo>() {
      public int compare(SegmentInfo s1, SegmentInfo s2) {
        return Double.compare(s1.getLocationRange().getMin(), s2.getLocationRange().getMin());
      }
    });
    List<List<SegmentInfo>> sets = new ArrayList<List<SegmentInfo>>();
    List<Interval> ranges = new ArrayList<Interval>();
    Interval common = null;
    for (SegmentInfo segment : sorted) {
      Interval next = common == null ? segment.getLocationRange()
          : Interval.calculateIntersection(common, segment.getLocationRange());
      if (next == null) {
        ranges.add(common);
        sets.add(new ArrayList<SegmentInfo>());
        next = segment.getLocationRange();
      } else if (sets.isEmpty()) {
        sets.add(new ArrayList<SegmentInfo>());
      }
      sets.get(sets.size() - 1).add(segment);
      common = next;
    }
    if (sets.size() <= 1) {
      return;
    }
    ranges.add(common);
    segmentInfos.retainAll(sets.get(0));
    for (int i = 1; i < sets.size(); i++) {
      List<Object> list = new ArrayList<Object>(sets.get(i));
      SegmentGroup group = new SegmentGroup(ranges.get(i), list);
      for (SegmentInfo segment : sets.get(i)) {
        segment.setSegmentGroup(group);
      }
    }
  }
}
