package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The segments of one orientation that share a stretch of the routing area and are placed against
 * each other, in their current order, with the location each one holds while the channel is
 * processed.
 */
class Channel {
  private final boolean vertical;
  private final List<Object> segments;
  private final Map<SegmentInfo, Double> currentLocations = new HashMap<SegmentInfo, Double>();

  /**
   * Creates a channel of the given segments, which all run vertically or all horizontally.
   */
  Channel(boolean vertical, List<? extends SegmentInfo> segments) {
    this.vertical = vertical;
    this.segments = new ArrayList<Object>(segments);
    for (SegmentInfo segment : segments) {
      currentLocations.put(segment, Double.valueOf(segment.getLocation()));
    }
  }

  boolean isVertical() {
    return vertical;
  }

  /**
   * Returns the segments in their current order; the list may be reordered in place.
   */
  List<Object> getSegments() {
    return segments;
  }

  int segmentCount() {
    return segments.size();
  }

  SegmentInfo getSegment(int index) {
    return (SegmentInfo) segments.get(index);
  }

  /**
   * Returns the location the segment holds in this channel.
   */
  double getCurrentLocation(SegmentInfo segment) {
    Double location = currentLocations.get(segment);
    return location != null ? location.doubleValue() : segment.getLocation();
  }

  void setCurrentLocation(SegmentInfo segment, double location) {
    currentLocations.put(segment, Double.valueOf(location));
  }

  /**
   * Moves every segment to the location it holds in this channel.
   */
  void commitLocations() {
    for (Map.Entry<SegmentInfo, Double> entry : currentLocations.entrySet()) {
      entry.getKey().setLocation(entry.getValue().doubleValue());
    }
  }
}
