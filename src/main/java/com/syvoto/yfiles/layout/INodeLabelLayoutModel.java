/*
 * The node label models used by the label layouts of the newer API; they are node label models
 * and work wherever one is expected.
 */
package com.syvoto.yfiles.layout;

public interface INodeLabelLayoutModel extends INodeLabelModel {
}
