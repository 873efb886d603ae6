/*
 * The placement of an edge label together with the model its parameter belongs to and the
 * placement the user prefers for it.
 */
package com.syvoto.yfiles.layout;

public interface IEdgeLabelLayout extends ILabelLayout {

  /**
   * Returns the model of the label, as a model of both generations: an
   * {@link IEdgeLabelLayoutModel} is an {@link IEdgeLabelModel} too.
   */
  public IEdgeLabelLayoutModel getLabelModel();

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor();
}
