package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;

import java.util.List;

/**
 * A transition event as the merging of grouped paths creates and processes it.
 */
class kb extends TransitionEvent {

  kb(List<Object> edges, int segmentIndex, Grid grid) {
    super(edges, segmentIndex, grid);
  }

  /**
   * Splits this event like {@link TransitionEvent#split()} and returns the resulting events as
   * instances of this class, so that they can be processed the same way.
   */
  YList b() {
    YList result = new YList();
    for (Object o : split()) {
      TransitionEvent event = (TransitionEvent) o;
      result.add(event instanceof kb ? event : new kb(event.edges, event.segmentIndex, event.grid));
    }
    return result;
  }
}
