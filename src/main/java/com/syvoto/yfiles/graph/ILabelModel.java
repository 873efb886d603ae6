package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.IOrientedRectangle;

/**
 * Places labels relative to their owners according to the parameters it creates. It is a model of
 * the newer generation as well: its members taking the newer parameter hand on to the older ones,
 * for the parameters this model creates.
 */
public interface ILabelModel extends ILookup, com.syvoto.yfiles.graph.labelmodels.ILabelModel
{
  /**
   * Computes the geometry of the label for the given parameter.
   * @param parameter A parameter of this model.
   * @param label The label.
   * @return The geometry of the label.
   */
  IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label);

  /**
   * Creates the parameter this model uses when no other one is given.
   */
  ILabelModelParameter createDefaultParameter();

  /**
   * Gets a lookup for the context of the label with the given parameter.
   */
  ILookup getContext(ILabel label, ILabelModelParameter parameter);

  /**
   * Computes the geometry of the label for a parameter of this model, as the newer generation asks
   * for it.
   */
  default IOrientedRectangle getGeometry(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    return getGeometry((ILabelModelParameter)parameter, label);
  }

  /**
   * Gets a lookup for the context of the label with a parameter of this model, as the newer
   * generation asks for it.
   */
  default com.syvoto.yfiles.graph.ILookup getContext(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    return getContext(label, (ILabelModelParameter)parameter);
  }
}
