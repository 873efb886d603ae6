package com.syvoto.yfiles.layout.organic;

/**
 * A step the {@link IterativeLayoutEngine} runs before, during or after its iterations.
 */
interface LayoutStage {
  void apply(LayoutContext context, GraphInformationMutable graph);
}
