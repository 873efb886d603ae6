/*
 * A place an edge label could go.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Adds no state to LabelCandidate; its constructors only require an edge label layout as owner.
 */
public class EdgeLabelCandidate extends LabelCandidate {

  public EdgeLabelCandidate(YOrientedRectangle box, Object parameter, IEdgeLabelLayout owner) {
    // Passes false as the flag, as for the candidates that DiscreteEdgeLabelLayoutModel creates
    // for its nine positions.
    this(box, parameter, owner, false);
  }

  public EdgeLabelCandidate(YOrientedRectangle box, Object parameter, IEdgeLabelLayout owner, boolean flag) {
    super(box, parameter, owner, flag);
  }

  /**
   * Describes the candidate by a position and a size instead of a box, and hands all arguments to
   * LabelCandidate unchanged.
   */
  public EdgeLabelCandidate(YPoint position, YDimension size, Object parameter, IEdgeLabelLayout owner, boolean flag) {
    super(position, size, parameter, owner, flag);
  }
}
