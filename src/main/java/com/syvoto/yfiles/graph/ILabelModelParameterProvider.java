package com.syvoto.yfiles.graph;

/**
 * Enumerates the parameters a label model offers for a label, e.g. as candidates for a
 * {@link ILabelModelParameterFinder}. Label models and labels offer it through their lookup.
 */
public interface ILabelModelParameterProvider
{
  /**
   * Gets the parameters of <code>model</code> that can be used for <code>label</code>.
   * @param label The label.
   * @param model The model whose parameters are enumerated.
   */
  Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model);
}
