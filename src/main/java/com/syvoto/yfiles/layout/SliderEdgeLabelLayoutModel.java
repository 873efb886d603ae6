/*
 * Edge label model whose labels slide along the visible part of the edge path, the part between
 * the two node boxes. A label keeps its box axis-parallel. In CENTER mode its center lies on the
 * path; in SIDE mode it sits beside the path on either side, in SINGLE_SIDE mode on the left side
 * only (left as seen in the direction of the edge), in both cases at a small distance. A position is
 * described by its ratio of the path length from the source end.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

public class SliderEdgeLabelLayoutModel implements IEdgeLabelLayoutModel {
  /**
   * Gap between the path and a label beside it.
   */
  private static final double DISTANCE = 5.0;

  private final SliderMode mode;

  public SliderEdgeLabelLayoutModel(SliderMode mode) {
    this.mode = mode;
  }

  /**
   * A position on the path: the ratio of the path length from the source end and the side, -1 for
   * left, 0 for on the path, 1 for right.
   */
  public static class ModelParameter {
    private final double absRatio;
    private final int side;

    ModelParameter(double absRatio, int side) {
      this.absRatio = absRatio;
      this.side = side;
    }

    public double getAbsRatio() {
      return absRatio;
    }

    /**
     * Returns the SliderRatio code of the side: CENTER on the path, LEFT or RIGHT beside it.
     */
    public byte getLabelPosition() {
      return (byte) (side < 0 ? SliderRatio.LEFT.value() : side > 0 ? SliderRatio.RIGHT.value() : SliderRatio.CENTER.value());
    }
  }

  /**
   * The middle of the path, on it in CENTER mode and left of it otherwise.
   */
  public Object getDefaultParameter() {
    return new ModelParameter(0.5, mode == SliderMode.CENTER ? 0 : -1);
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode, Object parameter) {
    ModelParameter p = parameter instanceof ModelParameter
        ? (ModelParameter) parameter : (ModelParameter) getDefaultParameter();
    YPoint[] path = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0).toArray();
    return place(labelSize, path, sourceNode, targetNode, p);
  }

  /**
   * Offers positions spread evenly along the path, about one label width apart, on each side the
   * mode allows.
   */
  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode) {
    YList candidates = new YList();
    YOrientedRectangle current = label.getOrientedBox();
    YDimension size = new YDimension(current.getWidth(), current.getHeight());
    YPoint[] path = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0).toArray();
    int count = Math.max(1, (int) (length(path) / Math.max(1, size.getWidth())));
    int[] sides = mode == SliderMode.CENTER ? new int[]{0}
        : mode == SliderMode.SIDE ? new int[]{-1, 1} : new int[]{-1};
    for (int i = 0; i < count; i++) {
      double ratio = (i + 0.5) / count;
      for (int j = 0; j < sides.length; j++) {
        ModelParameter p = new ModelParameter(ratio, sides[j]);
        candidates.add(new EdgeLabelCandidate(place(size, path, sourceNode, targetNode, p), p, label));
      }
    }
    return candidates;
  }

  /**
   * Returns the parameter of the candidate nearest to the given box.
   */
  public Object createModelParameter(YOrientedRectangle labelBox, IEdgeLayout edgeLayout,
      INodeLayout sourceNode, INodeLayout targetNode) {
    EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();
    label.setOrientedBox(labelBox);
    YList candidates = getLabelCandidates(label, edgeLayout, sourceNode, targetNode);
    LabelCandidate nearest = VisualGroup2.findNearestCandidate(candidates, labelBox.getCenter());
    return nearest != null ? nearest.getParameter() : getDefaultParameter();
  }

  static double length(YPoint[] path) {
    double length = 0;
    for (int i = 1; i < path.length; i++) {
      length += YPoint.distance(path[i - 1], path[i]);
    }
    return length;
  }

  /**
   * Puts a box of the given size at the position. A path of fewer than two points has no
   * direction; the box is then centered on its point, or between the node centers.
   */
  static YOrientedRectangle place(YDimension size, YPoint[] path, INodeLayout sourceNode,
      INodeLayout targetNode, ModelParameter p) {
    YOrientedRectangle box = new YOrientedRectangle(0, 0, size.getWidth(), size.getHeight());
    double total = length(path);
    if (path.length < 2 || total == 0) {
      YPoint center = path.length > 0 ? path[0] : new YPoint(
          (sourceNode.getX() + sourceNode.getWidth() * 0.5 + targetNode.getX() + targetNode.getWidth() * 0.5) * 0.5,
          (sourceNode.getY() + sourceNode.getHeight() * 0.5 + targetNode.getY() + targetNode.getHeight() * 0.5) * 0.5);
      box.setCenter(center);
      return box;
    }
    double rest = p.absRatio * total;
    int i = 1;
    while (i < path.length - 1 && rest > YPoint.distance(path[i - 1], path[i])) {
      rest -= YPoint.distance(path[i - 1], path[i]);
      i++;
    }
    YPoint a = path[i - 1];
    YPoint b = path[i];
    double len = YPoint.distance(a, b);
    double dx = len == 0 ? 0 : (b.getX() - a.getX()) / len;
    double dy = len == 0 ? 0 : (b.getY() - a.getY()) / len;
    double t = len == 0 ? 0 : Math.min(rest, len);
    double cx = a.getX() + dx * t;
    double cy = a.getY() + dy * t;
    if (p.side != 0) {
      // the left normal points to the left of the direction of travel, y growing downwards
      double nx = dy * -p.side;
      double ny = -dx * -p.side;
      double extent = (Math.abs(nx) * size.getWidth() + Math.abs(ny) * size.getHeight()) * 0.5;
      cx += nx * (extent + DISTANCE);
      cy += ny * (extent + DISTANCE);
    }
    box.setCenter(new YPoint(cx, cy));
    return box;
  }
}
