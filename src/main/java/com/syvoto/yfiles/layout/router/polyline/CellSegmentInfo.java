package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;

/**
 * The part of a segment of an edge's route that lies in one partition cell: its direction and the
 * range in which its location (the x of a vertical, the y of a horizontal part) may lie.
 */
class CellSegmentInfo {
  private final EdgeCellInfo edgeCellInfo;
  private final Direction direction;
  private final Interval locationRange;
  private SegmentGroup segmentGroup;

  CellSegmentInfo(EdgeCellInfo edgeCellInfo, Direction direction, Interval locationRange) {
    this.edgeCellInfo = edgeCellInfo;
    this.direction = direction;
    this.locationRange = locationRange;
  }

  Edge getEdge() {
    return edgeCellInfo.getEdge();
  }

  EdgeCellInfo getEdgeCellInfo() {
    return edgeCellInfo;
  }

  Direction getDirection() {
    return direction;
  }

  boolean isVertical() {
    return direction.isVertical();
  }

  Interval getLocationRange() {
    return locationRange;
  }

  SegmentGroup getSegmentGroup() {
    return segmentGroup;
  }

  void setSegmentGroup(SegmentGroup segmentGroup) {
    this.segmentGroup = segmentGroup;
  }
}
