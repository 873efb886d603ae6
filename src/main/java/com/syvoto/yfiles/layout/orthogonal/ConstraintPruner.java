package com.syvoto.yfiles.layout.orthogonal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Removes the constraints of a constraint graph that other constraints imply: a constraint from
 * one segment to another is left out if a path of two or more constraints between them requires
 * at least the same distance. The positions the graph allows stay the same.
 */
class ConstraintPruner {

  public void prune(ChannelMap map) {
    Map<Segment, List<ChannelMap.Constraint>> outgoing = new HashMap<Segment, List<ChannelMap.Constraint>>();
    for (ChannelMap.Constraint constraint : map.getConstraints()) {
      outgoing.computeIfAbsent(constraint.from, k -> new ArrayList<ChannelMap.Constraint>()).add(constraint);
    }
    for (ChannelMap.Constraint constraint : new ArrayList<ChannelMap.Constraint>(map.getConstraints())) {
      if (longestDetour(outgoing, constraint) >= constraint.distance) {
        map.removeConstraint(constraint);
        outgoing.get(constraint.from).remove(constraint);
      }
    }
  }

  /**
   * Returns the longest distance from the start to the end of <code>direct</code> along paths
   * that don't use it, or -1 if there is none.
   */
  private static int longestDetour(Map<Segment, List<ChannelMap.Constraint>> outgoing, ChannelMap.Constraint direct) {
    Map<Segment, Integer> best = new HashMap<Segment, Integer>();
    return longest(outgoing, direct, direct.from, best);
  }

  private static int longest(Map<Segment, List<ChannelMap.Constraint>> outgoing, ChannelMap.Constraint direct,
      Segment from, Map<Segment, Integer> best) {
    if (from == direct.to) {
      return 0;
    }
    Integer known = best.get(from);
    if (known != null) {
      return known;
    }
    best.put(from, -1);
    int result = -1;
    List<ChannelMap.Constraint> out = outgoing.get(from);
    if (out != null) {
      for (ChannelMap.Constraint constraint : out) {
        if (constraint == direct) {
          continue;
        }
        int rest = longest(outgoing, direct, constraint.to, best);
        if (rest >= 0) {
          result = Math.max(result, rest + constraint.distance);
        }
      }
    }
    best.put(from, result);
    return result;
  }
}
