package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;

import java.util.List;

/**
 * A transition event as the merging of grouped paths creates and processes it.
 */
class PathMergeEvent extends TransitionEvent {

  PathMergeEvent(List<Object> edges, int segmentIndex, Grid grid) {
    super(edges, segmentIndex, grid);
  }

  /**
   * Splits this event like {@link TransitionEvent#split()} and returns the resulting events as
   * instances of this class, so that they can be processed the same way.
   */
  YList splitEvents() {
    YList result = new YList();
    for (Object o : split()) {
      TransitionEvent event = (TransitionEvent) o;
      result.add(event instanceof PathMergeEvent ? event : new PathMergeEvent(event.edges, event.segmentIndex, event.grid));
    }
    return result;
  }
}
