/*
 * Edge label layout that keeps its box, model, parameter and preferred placement in fields.
 */
package com.syvoto.yfiles.layout;

public class EdgeLabelLayoutImpl extends LabelLayoutImpl implements IEdgeLabelLayout {
  private IEdgeLabelModel labelModel;
  private PreferredPlacementDescriptor preferredPlacementDescriptor =
      PreferredPlacementDescriptor.newSharedInstance(LabelPlacements.ANYWHERE);

  public IEdgeLabelModel getLabelModel() {
    return labelModel;
  }

  public void setEdgeLabelModel(IEdgeLabelModel labelModel) {
    this.labelModel = labelModel;
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.preferredPlacementDescriptor = descriptor;
  }
}
