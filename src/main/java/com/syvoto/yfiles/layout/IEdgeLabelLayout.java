/*
 * The placement of an edge label together with the model its parameter belongs to and the
 * placement the user prefers for it.
 */
package com.syvoto.yfiles.layout;

public interface IEdgeLabelLayout extends ILabelLayout {

  public IEdgeLabelModel getLabelModel();

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor();
}
