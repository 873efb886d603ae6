package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constraint graph of one compaction direction: the segments of a
 * {@link QuasiOrthogonalShape} that run across that direction, and the least distances between
 * their positions.
 */
class ChannelMap implements SweepContext {
  private final YList segments = new YList();
  private final List<Constraint> constraints = new ArrayList<Constraint>();
  private final Map<Segment, Map<Segment, Constraint>> index = new HashMap<Segment, Map<Segment, Constraint>>();
  private final Map<Object, Segment> owners = new HashMap<Object, Segment>();

  public void addSegment(Segment segment) {
    segments.add(segment);
  }

  /**
   * Makes <code>segment</code> the segment on which the edge or node <code>item</code> lies.
   */
  public void setSegment(Object item, Segment segment) {
    owners.put(item, segment);
  }

  /**
   * Returns the segment on which the edge or node lies, or null.
   */
  public Segment getSegment(Object item) {
    return owners.get(item);
  }

  /**
   * Returns a cursor over the segments.
   */
  public ICursor segments() {
    return segments.cursor();
  }

  /**
   * Forgets all constraints; the segments stay.
   */
  public void initialize() {
    constraints.clear();
    index.clear();
  }

  /**
   * Requires <code>to</code> to lie at least <code>distance</code> after <code>from</code>; of
   * two constraints between the same segments the larger distance counts.
   */
  public void addConstraint(Segment from, Segment to, int distance) {
    Map<Segment, Constraint> targets = index.get(from);
    if (targets == null) {
      targets = new HashMap<Segment, Constraint>();
      index.put(from, targets);
    }
    Constraint old = targets.get(to);
    if (old != null) {
      old.distance = Math.max(old.distance, distance);
    } else {
      Constraint constraint = new Constraint(from, to, distance);
      targets.put(to, constraint);
      constraints.add(constraint);
    }
  }

  /**
   * Returns the constraints in the order they were added.
   */
  List<Constraint> getConstraints() {
    return constraints;
  }

  void removeConstraint(Constraint constraint) {
    constraints.remove(constraint);
    index.get(constraint.from).remove(constraint.to);
  }

  /**
   * A least distance from one segment to another.
   */
  static final class Constraint {
    final Segment from;
    final Segment to;
    int distance;

    Constraint(Segment from, Segment to, int distance) {
      this.from = from;
      this.to = to;
      this.distance = distance;
    }
  }
}
