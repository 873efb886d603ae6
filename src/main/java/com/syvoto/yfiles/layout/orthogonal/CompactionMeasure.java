package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * Measures how compact the drawing of a {@link QuasiOrthogonalShape} is: the sum of the lengths
 * of its segments in both directions. A segment reaches from the position of the segment before
 * it to the position of the segment after it.
 */
class CompactionMeasure {
  private final ChannelMap horizontal;
  private final ChannelMap vertical;

  public CompactionMeasure(ChannelMap horizontal, ChannelMap vertical) {
    this.horizontal = horizontal;
    this.vertical = vertical;
  }

  /**
   * Moves the segments of both directions so that the least position in each is 0.
   */
  public void prepare(QuasiOrthogonalShape shape) {
    normalize(horizontal);
    normalize(vertical);
  }

  private static void normalize(ChannelMap map) {
    int min = Integer.MAX_VALUE;
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      min = Math.min(min, ((Segment) c.current()).getPosition());
    }
    if (min == Integer.MAX_VALUE || min == 0) {
      return;
    }
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      Segment s = (Segment) c.current();
      s.setPosition(s.getPosition() - min);
    }
  }

  /**
   * Returns the sum of the segment lengths of both directions.
   */
  public static int computeMeasure(QuasiOrthogonalShape shape, ChannelMap horizontal, ChannelMap vertical) {
    return length(horizontal) + length(vertical);
  }

  private static int length(ChannelMap map) {
    int sum = 0;
    for (ICursor c = map.segments(); c.ok(); c.next()) {
      Segment s = (Segment) c.current();
      if (s.getPrevious() != null && s.getNext() != null) {
        sum += Math.abs(s.getNext().getPosition() - s.getPrevious().getPosition());
      }
    }
    return sum;
  }
}
