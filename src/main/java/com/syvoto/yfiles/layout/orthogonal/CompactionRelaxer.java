package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * Moves the segments of a constraint graph towards lower positions as far as its constraints
 * allow, keeping their order: each segment ends at the least position that lies far enough after
 * the segments constrained before it, the first ones at the least position of all.
 */
class CompactionRelaxer {

  public void relax(ChannelMap map) {
    int min = Integer.MAX_VALUE;
    int count = 0;
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      min = Math.min(min, ((Segment) c.current()).getPosition());
      count++;
    }
    if (count == 0) {
      return;
    }
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      ((Segment) c.current()).setPosition(min);
    }
    // relaxing every constraint as often as there are segments reaches the longest distances
    // unless the constraints form a cycle
    for (int round = 0; round < count; round++) {
      boolean changed = false;
      for (ChannelMap.Constraint constraint : map.getConstraints()) {
        int least = constraint.from.getPosition() + constraint.distance;
        if (constraint.to.getPosition() < least) {
          constraint.to.setPosition(least);
          changed = true;
        }
      }
      if (!changed) {
        break;
      }
    }
  }
}
