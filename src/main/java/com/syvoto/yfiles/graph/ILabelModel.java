package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.IOrientedRectangle;

/**
 * Places labels relative to their owners according to the parameters it creates.
 */
public interface ILabelModel extends ILookup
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
}
