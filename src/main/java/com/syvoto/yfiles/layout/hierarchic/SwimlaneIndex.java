/*
 * The swim lanes of a layout run by their computed lane index.
 */
package com.syvoto.yfiles.layout.hierarchic;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a swim lane by its computed lane index.
 */
final class SwimlaneIndex {
  private final Map<Integer, SwimlaneDescriptor> lanes = new HashMap<Integer, SwimlaneDescriptor>();

  /**
   * Indexes the given lanes by their computed lane index.
   */
  SwimlaneIndex(Iterable<SwimlaneDescriptor> descriptors) {
    for (SwimlaneDescriptor descriptor : descriptors) {
      lanes.put(descriptor.getComputedLaneIndex(), descriptor);
    }
  }

  /**
   * Returns the lane with the given computed index, or null.
   */
  SwimlaneDescriptor getDescriptor(int index) {
    return lanes.get(index);
  }
}
