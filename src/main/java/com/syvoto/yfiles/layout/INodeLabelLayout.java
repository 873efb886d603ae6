/*
 * The placement of a node label together with the model its parameter belongs to.
 */
package com.syvoto.yfiles.layout;

public interface INodeLabelLayout extends ILabelLayout {

  /**
   * Returns the model of the label. Layouts of the older generation hold an
   * {@link INodeLabelModel}, those of the newer one an {@link INodeLabelLayoutModel}; the caller
   * reads it as the one its code names. The node label models are layout models of both
   * generations (see {@link FreeNodeLabelLayoutModel}).
   */
  public <T extends INodeLabelModel> T getLabelModel();
}
