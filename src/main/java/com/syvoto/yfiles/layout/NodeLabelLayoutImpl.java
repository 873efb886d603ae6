package com.syvoto.yfiles.layout;

/**
 * Holds all information required to place a label at a node
 * 
 */
public class NodeLabelLayoutImpl extends LabelLayoutImpl implements INodeLabelLayout {

  private INodeLabelModel labelModel;

  /**
   * Returns the model last given to setLabelModel, or null if none was set.
   */
  public INodeLabelModel getLabelModel() {
    return labelModel;
  }

  public void setLabelModel(final INodeLabelModel labelModel) {
    this.labelModel = labelModel;
  }
}
