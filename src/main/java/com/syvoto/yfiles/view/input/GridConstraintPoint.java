package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;

import javafx.scene.Node;

/**
 * Shows the grid point an item has snapped to, with marks at the grid points around it, for the
 * grid of an {@link IGridConstraintProvider}.
 * @param <T> the type of the items the grid constrains
 */
class GridConstraintPoint<T> implements IVisualCreator {
  private final IGridConstraintProvider<T> gridConstraintProvider;
  private final PointD location;

  /**
   * Creates a visual creator for the given grid point.
   * @param gridConstraintProvider the grid
   * @param location the grid point; a copy is kept
   */
  GridConstraintPoint(IGridConstraintProvider<T> gridConstraintProvider, PointD location) {
    this.gridConstraintProvider = gridConstraintProvider;
    this.location = location.clone();
  }

  @Override
  public Node createVisual(IRenderContext context) {
    GridVisual visual = new GridVisual();
    visual.updateGrid(context, gridConstraintProvider, location);
    return visual;
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    if (oldVisual instanceof GridVisual) {
      ((GridVisual) oldVisual).updateGrid(context, gridConstraintProvider, location);
      return oldVisual;
    }
    return createVisual(context);
  }
}
