package com.syvoto.yfiles.layout.orthogonal;

/**
 * A segment held by a sweep line, ordered by its position.
 */
interface SweepSegment {

  public int getPosition();
}
