package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

/**
 * Places labels relative to their owners according to the parameters it creates.
 */
public interface ILabelModel extends ILookup
{
  /**
   * Computes the geometry of the label for the given parameter.
   * @param label The label.
   * @param parameter A parameter of this model.
   * @return The geometry of the label.
   */
  IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter);

  /**
   * Creates the parameter this model uses when no other one is given.
   */
  ILabelModelParameter createDefaultParameter();

  /**
   * Gets a lookup for the context of the label with the given parameter.
   */
  ILookup getContext(ILabel label, ILabelModelParameter parameter);
}
