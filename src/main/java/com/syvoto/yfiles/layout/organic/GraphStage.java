package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Changes the graph before the {@link IterativeLayoutEngine} reads it and takes the change back
 * once the positions are written.
 */
interface GraphStage {
  void prepareGraph(LayoutGraph graph);

  void restoreGraph(LayoutGraph graph);
}
