/*
 * Picks among label candidates.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

final class VisualGroup2 {
  private VisualGroup2() {
  }

  /**
   * Returns the candidate whose box center lies closest to the point, the first of equally close
   * ones, or null for an empty list.
   */
  static LabelCandidate findNearestCandidate(YList candidates, YPoint point) {
    LabelCandidate nearest = null;
    double best = Double.MAX_VALUE;
    for (ICursor c = candidates.cursor(); c.ok(); c.next()) {
      LabelCandidate candidate = (LabelCandidate) c.current();
      double distance = YPoint.distance(candidate.getBox().getCenter(), point);
      if (distance < best) {
        best = distance;
        nearest = candidate;
      }
    }
    return nearest;
  }
}
