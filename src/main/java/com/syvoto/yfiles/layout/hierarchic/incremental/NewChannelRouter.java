/*
 * Routes the horizontal borders of groups through the channel between two layers. Each group that
 * ends (or starts) at the channel adds the x-range of its border; ranges that overlap go to
 * different tracks, one spacing apart, and the channel can be moved as a whole. getChannelBorder()
 * is the border line of what the channel holds, getOppositeBorder() the border line it must keep
 * its distance to.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Assigns the horizontal group borders of a channel to tracks.
 */
class NewChannelRouter {
  private final BorderLine channelBorder;
  private final BorderLine oppositeBorder;
  private final double spacing;
  private final Map segments = new LinkedHashMap();
  private double offset;
  private boolean routed;

  NewChannelRouter(BorderLine channelBorder, BorderLine oppositeBorder, double spacing) {
    this.channelBorder = channelBorder;
    this.oppositeBorder = oppositeBorder;
    this.spacing = spacing;
  }

  /**
   * The x-range of a group border in the channel and the track it is routed on.
   */
  static final class InfoType0 {
    final double x1;
    final double x2;
    int track;

    InfoType0(double x1, double x2) {
      this.x1 = Math.min(x1, x2);
      this.x2 = Math.max(x1, x2);
    }
  }

  /**
   * Adds the border of the given group, which spans from x1 to x2.
   */
  void addBorder(GroupLayoutInfo group, double x1, double x2) {
    segments.put(group, new InfoType0(x1, x2));
    routed = false;
  }

  /**
   * Returns whether the channel holds a border of the given group.
   */
  boolean containsBorder(GroupLayoutInfo group) {
    return segments.containsKey(group);
  }

  /**
   * Returns the x-range of the given group's border.
   */
  InfoType0 getBorderSegment(GroupLayoutInfo group) {
    return (InfoType0)segments.get(group);
  }

  /**
   * Returns the distance of the given group's border from the start of the channel.
   */
  double getBorderDistance(GroupLayoutInfo group) {
    route();
    return offset + (getBorderSegment(group).track + 1) * spacing;
  }

  /**
   * Returns the border line of the channel's content, or null when there is none.
   */
  BorderLine getChannelBorder() {
    return channelBorder;
  }

  /**
   * Returns the border line the channel keeps its distance to.
   */
  BorderLine getOppositeBorder() {
    return oppositeBorder;
  }

  /**
   * Moves the whole channel by the given distance.
   */
  void moveBy(double distance) {
    offset += distance;
    if (channelBorder != null) {
      channelBorder.addValueOffset(distance);
    }
  }

  /**
   * Puts each border on the lowest track that is free over its range, the borders taken from left
   * to right.
   */
  private void route() {
    if (routed) {
      return;
    }
    List sorted = new ArrayList(segments.values());
    Collections.sort(sorted, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return Double.compare(((InfoType0)o1).x1, ((InfoType0)o2).x1);
      }
    });
    List trackEnds = new ArrayList();
    for (int i = 0; i < sorted.size(); i++) {
      InfoType0 segment = (InfoType0)sorted.get(i);
      int track = 0;
      while (track < trackEnds.size() && ((Double)trackEnds.get(track)).doubleValue() >= segment.x1) {
        track++;
      }
      if (track == trackEnds.size()) {
        trackEnds.add(Double.valueOf(segment.x2));
      } else {
        trackEnds.set(track, Double.valueOf(segment.x2));
      }
      segment.track = track;
    }
    routed = true;
  }
}
