package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.YRandom;

/**
 * The newer name of the {@link RemoveOverlapsLayoutStage}.
 */
class RemoveOverlapsStage extends RemoveOverlapsLayoutStage {
  RemoveOverlapsStage(YRandom random, double minimumNodeDistance) {
    super(random, minimumNodeDistance);
  }
}
