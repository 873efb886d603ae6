package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the segments of a constraint graph the least positions that meet its constraints: the
 * segments without constraints before them start at 0, and every other segment lies at the
 * longest distance from them.
 */
class ConstraintSolver {
  private boolean strict;

  /**
   * Sets whether a cycle of constraints, which no positions can meet, makes
   * {@link #solve(ChannelMap)} throw; otherwise the segments on it keep their positions.
   */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void solve(ChannelMap map) {
    Map<Segment, Integer> incoming = new HashMap<Segment, Integer>();
    Map<Segment, Integer> position = new HashMap<Segment, Integer>();
    List<ChannelMap.Constraint> constraints = map.getConstraints();
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      Segment s = (Segment) c.current();
      incoming.put(s, 0);
      position.put(s, 0);
    }
    Map<Segment, List<ChannelMap.Constraint>> outgoing = new HashMap<Segment, List<ChannelMap.Constraint>>();
    for (ChannelMap.Constraint constraint : constraints) {
      incoming.merge(constraint.to, 1, Integer::sum);
      incoming.putIfAbsent(constraint.from, 0);
      position.putIfAbsent(constraint.from, 0);
      position.putIfAbsent(constraint.to, 0);
      outgoing.computeIfAbsent(constraint.from, k -> new ArrayList<ChannelMap.Constraint>()).add(constraint);
    }
    ArrayDeque<Segment> ready = new ArrayDeque<Segment>();
    for (Map.Entry<Segment, Integer> entry : incoming.entrySet()) {
      if (entry.getValue() == 0) {
        ready.add(entry.getKey());
      }
    }
    int placed = 0;
    while (!ready.isEmpty()) {
      Segment s = ready.poll();
      placed++;
      s.setPosition(position.get(s));
      List<ChannelMap.Constraint> out = outgoing.get(s);
      if (out == null) {
        continue;
      }
      for (ChannelMap.Constraint constraint : out) {
        position.put(constraint.to, Math.max(position.get(constraint.to), position.get(s) + constraint.distance));
        int left = incoming.get(constraint.to) - 1;
        incoming.put(constraint.to, left);
        if (left == 0) {
          ready.add(constraint.to);
        }
      }
    }
    if (strict && placed < incoming.size()) {
      throw new IllegalStateException("Cyclic constraints");
    }
  }
}
