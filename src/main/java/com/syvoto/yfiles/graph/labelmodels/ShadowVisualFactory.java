package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;

/**
 * The base of a parameter of a label model that places the label itself: the model's geometry is
 * the layout the parameter writes.
 * @param <TModel> the type of the model the parameter belongs to.
 */
abstract class ShadowVisualFactory<TModel extends ILabelModel> implements ILabelModelParameter
{
  private final TModel model;

  protected ShadowVisualFactory(TModel model) {
    this.model = model;
  }

  public TModel getModel() {
    return model;
  }

  /**
   * Writes the layout of the label as this parameter places it into the given rectangle.
   */
  public abstract void positionLabel(TModel model, ILabel label, IMutableOrientedRectangle layout);
}
