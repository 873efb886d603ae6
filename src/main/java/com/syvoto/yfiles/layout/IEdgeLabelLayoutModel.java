/*
 * The edge label models used by the label layouts of the newer API; they are edge label models
 * and work wherever one is expected.
 */
package com.syvoto.yfiles.layout;

public interface IEdgeLabelLayoutModel extends IEdgeLabelModel {
}
