/*
 * The placement of a node label together with the model its parameter belongs to.
 */
package com.syvoto.yfiles.layout;

public interface INodeLabelLayout extends ILabelLayout {

  public INodeLabelModel getLabelModel();
}
