package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The orthogonal layout of the newer API: the layout of {@link OrthogonalLayouter}, run as an
 * {@link ILayoutAlgorithm}.
 */
public class OrthogonalLayout extends OrthogonalLayouter implements ILayoutAlgorithm {

  @Override
  public void applyLayout(LayoutGraph graph) {
    doLayout(graph);
  }

  /**
   * Sets the size of the grid cells, like {@link #setGrid(int)}.
   */
  public void setGridSpacing(int gridSpacing) {
    setGrid(gridSpacing);
  }
}
