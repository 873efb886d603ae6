/*
 * One place a label could go: the box it would take and the parameter of its label model that
 * describes that box. propagate hands the parameter, and the box where the label keeps one, to the
 * label. The flag given at construction is kept with the candidate for the labeling algorithms.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

public class LabelCandidate {
  private final YOrientedRectangle box;
  private final Object parameter;
  private final ILabelLayout owner;
  private final boolean flag;
  private double nodeOverlapPenalty;
  private double edgeOverlapPenalty;

  public LabelCandidate(YOrientedRectangle box, Object parameter, ILabelLayout owner, boolean flag) {
    this.box = box;
    this.parameter = parameter;
    this.owner = owner;
    this.flag = flag;
  }

  /**
   * Creates a candidate for an unrotated box of the given size whose upper left corner lies at
   * position.
   */
  public LabelCandidate(YPoint position, YDimension size, Object parameter, ILabelLayout owner, boolean flag) {
    this(new YOrientedRectangle(new YRectangle(position.getX(), position.getY(), size.getWidth(),
        size.getHeight())), parameter, owner, flag);
  }

  public YOrientedRectangle getBox() {
    return box;
  }

  public YRectangle getBoundingBox() {
    return box.getBoundingBox();
  }

  public Object getParameter() {
    return parameter;
  }

  /**
   * The same as getParameter.
   */
  public Object getModelParameter() {
    return parameter;
  }

  public ILabelLayout getOwner() {
    return owner;
  }

  public void setNodeOverlapPenalty(double penalty) {
    this.nodeOverlapPenalty = penalty;
  }

  public void setEdgeOverlapPenalty(double penalty) {
    this.edgeOverlapPenalty = penalty;
  }

  /**
   * Returns the penalty this candidate brings for overlapping nodes and edges.
   */
  public double getOverlapPenalty() {
    return nodeOverlapPenalty + edgeOverlapPenalty;
  }

  /**
   * Places the owning label at this candidate.
   */
  public void propagate() {
    owner.setModelParameter(parameter);
    if (owner instanceof LabelLayoutImpl) {
      ((LabelLayoutImpl) owner).setOrientedBox(box);
    } else if (owner instanceof AbstractLabelLayout) {
      ((AbstractLabelLayout) owner).setOrientedBox(box);
    }
  }
}
