/*
 * Node label model that puts labels anywhere: the model parameter holds the offset of the label
 * center from the node center and the rotation of the label box, so the label keeps its place
 * relative to the node when the node moves.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

public class FreeNodeLabelLayoutModel implements INodeLabelLayoutModel {

  /**
   * The offset of the label center from the node center and the rotation of the label box, in
   * radians.
   */
  public static class ModelParameter {
    final double dx;
    final double dy;
    final double angle;

    ModelParameter(double dx, double dy, double angle) {
      this.dx = dx;
      this.dy = dy;
      this.angle = angle;
    }
  }

  /**
   * The label centered on the node, unrotated.
   */
  public Object getDefaultParameter() {
    return new ModelParameter(0, 0, 0);
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, INodeLayout node, Object param) {
    ModelParameter p = param instanceof ModelParameter ? (ModelParameter) param
        : (ModelParameter) getDefaultParameter();
    YOrientedRectangle box = new YOrientedRectangle(0, 0, labelSize.getWidth(), labelSize.getHeight());
    box.setAngle(p.angle);
    box.setCenter(new YPoint(node.getX() + node.getWidth() * 0.5 + p.dx,
        node.getY() + node.getHeight() * 0.5 + p.dy));
    return box;
  }

  /**
   * Offers only the label's current place.
   */
  public YList getLabelCandidates(INodeLabelLayout label, INodeLayout node) {
    YList candidates = new YList();
    candidates.add(new NodeLabelCandidate(label.getOrientedBox(), label.getModelParameter(), label));
    return candidates;
  }

  public Object createModelParameter(YOrientedRectangle layout, INodeLayout node) {
    YPoint center = layout.getCenter();
    return new ModelParameter(center.getX() - (node.getX() + node.getWidth() * 0.5),
        center.getY() - (node.getY() + node.getHeight() * 0.5), layout.getAngle());
  }
}
