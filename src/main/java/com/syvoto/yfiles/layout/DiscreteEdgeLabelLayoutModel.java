/*
 * Edge label model with nine fixed positions on the visible part of the edge path: near the
 * source end, in the middle and near the target end, each on the left side of the path (as seen
 * in the direction of the edge), on the path and on its right side. The model parameter is the
 * Integer of the position: 1, 2 and 4 on the left, 8, 16 and 32 on the path and 64, 128 and 256 on
 * the right, each row going from source to target. Labels keep their boxes axis-parallel.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

public class DiscreteEdgeLabelLayoutModel implements IEdgeLabelLayoutModel {
  /**
   * Gap between a label at an end and the end of the visible path.
   */
  private static final double DISTANCE = 5.0;

  /**
   * The middle of the path, on the path.
   */
  public Object getDefaultParameter() {
    return Integer.valueOf(16);
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode, Object parameter) {
    int position = parameter instanceof Integer ? ((Integer) parameter).intValue() : 16;
    YPoint[] path = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0).toArray();
    return SliderEdgeLabelLayoutModel.place(labelSize, path, sourceNode, targetNode,
        toSliderParameter(position, labelSize, path));
  }

  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode) {
    YList candidates = new YList();
    YOrientedRectangle current = label.getOrientedBox();
    YDimension size = new YDimension(current.getWidth(), current.getHeight());
    YPoint[] path = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0).toArray();
    for (int position = 1; position <= 256; position <<= 1) {
      YOrientedRectangle box = SliderEdgeLabelLayoutModel.place(size, path, sourceNode, targetNode,
          toSliderParameter(position, size, path));
      candidates.add(new EdgeLabelCandidate(box, Integer.valueOf(position), label));
    }
    return candidates;
  }

  /**
   * Returns the position whose box lies nearest to the given box.
   */
  public Object createModelParameter(YOrientedRectangle labelBox, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode) {
    EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();
    label.setOrientedBox(labelBox);
    YList candidates = getLabelCandidates(label, edgeLayout, sourceNode, targetNode);
    LabelCandidate nearest = VisualGroup2.findNearestCandidate(candidates, labelBox.getCenter());
    return nearest != null ? nearest.getParameter() : getDefaultParameter();
  }

  /**
   * Translates a position into a place on the path: a label at an end keeps DISTANCE from the end
   * of the visible path, as far as the path is long enough.
   */
  private static SliderEdgeLabelLayoutModel.ModelParameter toSliderParameter(int position, YDimension size,
      YPoint[] path) {
    int index = Integer.numberOfTrailingZeros(position);
    int along = index % 3;
    int side = index / 3 - 1;
    double total = SliderEdgeLabelLayoutModel.length(path);
    double ratio = 0.5;
    if (along != 1 && total > 0) {
      double fromEnd = Math.max(size.getWidth(), size.getHeight()) * 0.5 + DISTANCE;
      double nearEnd = Math.min(0.5, fromEnd / total);
      ratio = along == 0 ? nearEnd : 1 - nearEnd;
    }
    return new SliderEdgeLabelLayoutModel.ModelParameter(ratio, side);
  }
}
