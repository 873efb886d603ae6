/*
 * The newer generation's name of the stage that keeps the content of fixed group nodes as it is
 * while the core layout arranges the rest; it reads the same keys.
 */
package com.syvoto.yfiles.layout;

public class FixGroupLayoutStage extends FixedGroupLayoutStage
{
  public FixGroupLayoutStage() {
  }

  public FixGroupLayoutStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }
}
