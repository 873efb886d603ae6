package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * A segment of an edge's route: its direction, the range in which its location (the x of a
 * vertical, the y of a horizontal segment) may lie, the location chosen in it, and the range along
 * its direction that it may span at most.
 */
public class SegmentInfo {
  private final Edge edge;
  private final int index;
  private final Direction direction;
  private Interval locationRange;
  private Interval maxExtension;
  private double location;
  private boolean fixed;
  private boolean atStrongPortConstraint;
  private SegmentGroup segmentGroup;
  private Alignment preferredAlignment = Alignment.ANY;
  private double spacing;
  private final List<Object> cellSegmentInfos = new ArrayList<Object>();

  SegmentInfo(Edge edge, int index, Direction direction, Interval locationRange, Interval maxExtension) {
    this.edge = edge;
    this.index = index;
    this.direction = direction;
    this.locationRange = locationRange;
    this.maxExtension = maxExtension;
    this.location = locationRange.getCenter();
  }

  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the index of this segment in the route of its edge.
   */
  public int getIndex() {
    return index;
  }

  public Direction getDirection() {
    return direction;
  }

  public boolean isVertical() {
    return direction.isVertical();
  }

  public Interval getLocationRange() {
    return locationRange;
  }

  void setLocationRange(Interval locationRange) {
    this.locationRange = locationRange;
  }

  public Interval getMaxExtension() {
    return maxExtension;
  }

  void setMaxExtension(Interval maxExtension) {
    this.maxExtension = maxExtension;
  }

  public double getLocation() {
    return location;
  }

  /**
   * Places the segment at the given location, which should lie in its location range.
   */
  public void setLocation(double location) {
    this.location = location;
  }

  /**
   * Whether the location of this segment may not change, as for a segment of an edge that is not
   * routed.
   */
  public boolean isFixed() {
    return fixed;
  }

  void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  /**
   * Whether this segment ends at a port that is fixed by a strong port constraint or candidate.
   */
  public boolean isAtStrongPortConstraint() {
    return atStrongPortConstraint;
  }

  void setAtStrongPortConstraint(boolean atStrongPortConstraint) {
    this.atStrongPortConstraint = atStrongPortConstraint;
  }

  SegmentGroup getSegmentGroup() {
    return segmentGroup;
  }

  void setSegmentGroup(SegmentGroup segmentGroup) {
    this.segmentGroup = segmentGroup;
  }

  /**
   * Returns where the segment prefers to lie in its range.
   */
  public Alignment getPreferredAlignment() {
    return preferredAlignment;
  }

  /**
   * Returns the distance this segment keeps to the segments beside it: the minimum edge to edge
   * distance of its edge.
   */
  double getSpacing() {
    return spacing;
  }

  void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the parts of this segment in the cells it runs through.
   */
  List<Object> getCellSegmentInfos() {
    return cellSegmentInfos;
  }

  @Override
  public String toString() {
    return "SegmentInfo[" + edge + " #" + index + ", " + direction + ", " + location + " in " + locationRange + ", " + maxExtension + "]";
  }
}
