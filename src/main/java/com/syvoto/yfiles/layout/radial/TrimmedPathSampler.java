/*
 * Produces polar samples for an edge path without its two end samples, using the parent class's
 * sampling and then applying trimEnds to what is left.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.radial.RadialLayout.RadialPoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The TrimmedPathSampler extracts edge paths in polar coordinates and trims them at the ends for node placement.
 */
class TrimmedPathSampler extends PathSampler {

  /**
   * Samples the given path and drops the first and the last sample.
   *
   * @param links the path to sample
   * @param levels the leveling data
   * @return the trimmed samples, or an empty list if there are fewer than three samples
   */
  @Override
  public List<Object> samplePath(List<Object> links, Level[] levels) {
    // Paths of fewer than three links, or yielding fewer than three samples, get the shared
    // immutable empty list, so callers must not add to the result.
    if (links.size() < 3) {
      return Collections.EMPTY_LIST;
    }
    YList samples = super.collectSamples(links, levels);
    if (samples.size() < 3) {
      return Collections.EMPTY_LIST;
    }
    // copy all samples except the first and the last one
    YList trimmedSamples = new YList();
    Iterator iterator = samples.iterator();
    iterator.next(); // skip first
    // Example: five samples give three copies, the second through the fourth.
    for (int i = 0; i < samples.size() - 2; ++i) {
      RadialPoint o = (RadialPoint) iterator.next();
      trimmedSamples.add(RadialPoint.of(o.radius, o.angle));
    }
    trimEnds(trimmedSamples);
    return trimmedSamples;
  }

}
