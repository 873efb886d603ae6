/*
 * A path sampler that bends each segment between two links into a curve: sampleCurve adds the
 * samples of the curve, about one per spacing of its length.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.radial.RadialLayout.RadialPoint;

/**
 * A CurveSampler is for internal use of the RadialLayout only.
 */
abstract class CurveSampler extends PathSampler {

  private final double spacing = 10;

  /**
   * Returns the preferred distance between two samples of a curve.
   */
  double getSpacing() {
    return spacing;
  }

  @Override
  protected void sampleSegment(YList list, RadialPoint p0, RadialPoint p1, boolean incoming, boolean outgoing) {
    sampleCurve(list, p0, p1, incoming, outgoing);
  }

  /**
   * Adds the samples of the curve from p0 to p1, without p0 and p1 themselves, to the list.
   *
   * @param list the list to add the samples to
   * @param p0 the start of the segment
   * @param p1 the end of the segment
   * @param incoming true if p0 is the end of the edge at its source
   * @param outgoing true if p1 is the end of the edge at its target
   */
  protected abstract void sampleCurve(YList list, RadialPoint p0, RadialPoint p1, boolean incoming, boolean outgoing);
}
