package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;

/**
 * Finds the parameter of a label model that best matches a given geometry of a label.
 * Label models and labels offer it through their lookup.
 */
public interface ILabelModelParameterFinder
{
  /**
   * Finds the parameter of <code>model</code> that places <code>label</code> closest to <code>layout</code>.
   * @param label The label to find a parameter for.
   * @param model The model whose parameters are considered.
   * @param layout The geometry the label should have.
   * @return The best matching parameter.
   */
  ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout);
}
