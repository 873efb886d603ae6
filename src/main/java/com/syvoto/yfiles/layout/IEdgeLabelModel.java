/*
 * Describes where the labels of an edge may go: it turns a model parameter into a label box
 * along the edge path and back, and lists the candidate boxes for a label.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

public interface IEdgeLabelModel {

  public Object getDefaultParameter();

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode, Object parameter);

  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode);

  public Object createModelParameter(YOrientedRectangle labelBox, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode);
}
