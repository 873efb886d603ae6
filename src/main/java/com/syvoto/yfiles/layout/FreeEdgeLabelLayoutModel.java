package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Edge label layout model that layouts labels on a predefined circle around the starting
 * point of the edge.
 * <p>
 * The model parameter is expressed as an <code>Object</code> that is associated with the
 * position of the label in an edge label layout. Objects of the return type
 * of {@link #getDefaultParameter()} hold the location of the label relative to the
 * start of the edge layout in polar coordinates. The angle theta is measured relative to
 * the direction from the start of the edge to its first bend (or to its end if there are no bends).
 * </p>
 *
 * @see IEdgeLabelLayout
 * @see ModelParameter
 * 
 */
public class FreeEdgeLabelLayoutModel implements IEdgeLabelLayoutModel
{

  /**
   * Model parameter class used to represent the data needed for this edge label model.
   * <p>
   * The polar coordinates r and theta represent the position in a polar coordinate system.
   * Its origin is the start of the edge path and theta is measured relative to the direction
   * from there to the first bend of the edge path (or to the end of the edge path).
   * </p>
   */
  public static class ModelParameter
  {

    /**
     * This is the distance from the reference point to the label center.
     */
    double radius;

    /**
     * This is in radians, relative to the direction of the first edge segment.
     */
    double theta;

    /**
     * This is the rotation of the label box itself, in radians.
     */
    double angle;

    /**
     * Creates a new instance of <code>ModelParameter</code>
     * with radius <code>50</code>, theta <code>0</code>, and angle <code>0</code>.
     */
    public ModelParameter() {
      this(50d, 0d);
    }

    /**
     * Creates a new instance of <code>ModelParameter</code>
     * with the given radius and theta and angle <code>0</code>.
     */
    public ModelParameter(final double radius, final double theta) {
      this(radius, theta, 0d);
    }

    /**
     * Creates a new instance of <code>ModelParameter</code> with the given values.
     */
    public ModelParameter(final double radius, final double theta, final double angle) {
      this.radius = radius;
      this.theta = theta;
      this.angle = angle;
    }

    /**
     * Returns the angle of the parameter.
     * <p>
     * The returned value is always measured in radians.
     * </p>
     */
    public double getAngle() {
      return angle;
    }

    /**
     * Sets the angle of the parameter.
     * <p>
     * The angle is measured in radians.
     * </p>
     */
    public void setAngle(final double angle) {
      this.angle = angle;
    }

    /**
     * Returns the point in polar coordinates.
     * <p>
     * The radius value of the point is stored in the <code>x</code> field and
     * the theta value is stored in the <code>y</code> field.
     * </p>
     */
    public YPoint getPoint() {
      // Radius is packed into x and theta into y. This is not a Cartesian point.
      return new YPoint(radius, theta);
    }

    /**
     * Sets the location of the point in polar coordinates.
     * <p>
     * The theta value is given in radians.
     * </p>
     */
    public void setPoint(final double r, final double th) {
      this.radius = r;
      this.theta = th;
    }

    public String toString() {
      return getClass() + " radius=" + radius + "  theta(deg)=" + Geom.toDegrees(theta);
    }
  }

  public FreeEdgeLabelLayoutModel() {}

  public Object createModelParameter(final YOrientedRectangle labelBox,
      final IEdgeLayout edgePath, final INodeLayout sourceBox, final INodeLayout targetBox) {
    if (LayoutGraphUtilities.hasInvalidBounds(labelBox)) {
      throw new IllegalArgumentException("Invalid label bounds: " + labelBox);
    }
    //first point within the source box
    final YPoint lgsp = edgePath.getSourcePoint();
    // The source point is relative to the source node center, so the absolute point is the center
    // plus that offset.
    final YPoint lgt = new YPoint(lgsp.getX() + sourceBox.getX() + sourceBox.getWidth() / 2d, lgsp
        .getY()
        + sourceBox.getY() + sourceBox.getHeight() / 2d);

    //second point within the target box
    final YPoint gttp;
    if (edgePath.pointCount() == 0) {
      final YPoint gpt = edgePath.getTargetPoint();
      gttp = new YPoint(gpt.getX() + targetBox.getX() + targetBox.getWidth() / 2d, gpt.getY()
          + targetBox.getY()
          + targetBox.getHeight() / 2d);
    } else {
      // The first bend is already absolute. Only a bendless edge needs the target point converted
      // from node-relative.
      gttp = edgePath.getPoint(0);
    }
    // This is the reference direction that theta is measured against.
    final double theta0 = angleBetween(lgt, gttp);
    //center of the label box
    final YRectangle bounds = labelBox.getBoundingBox();
    final YPoint c = new YPoint(bounds.getX() + bounds.getWidth() / 2d, bounds.getY()
        + bounds.getHeight() / 2d);

    //center of the coordinate system
    final YPoint l = lgt;
    // For example, if the segment points along 0.5 rad and the label center lies at 1.2 rad, theta
    // is 0.7.
    final double theta = angleBetween(l, c) - theta0;

    final double dx = c.getX() - l.getX();
    final double dy = c.getY() - l.getY();
    //radius
    final double r = dx == 0d && dy == 0d ? 0d : Math.sqrt(dx * dx + dy * dy);

    ModelParameter param;

    param = (ModelParameter) createParameter(r, theta, labelBox.getAngle());

    return param;
  }

  /**
   * Creates a new instance of <code>ModelParameter</code>.
   */
  private Object createParameter(final double radius, final double theta, final double angle) {
    return new ModelParameter(radius, theta, angle);
  }

  private double angleBetween(final YPoint p1, final YPoint p2) {
    final double dx = p2.getX() - p1.getX();
    final double dy = p2.getY() - p1.getY();
    // Coincident points yield 0 instead of an undefined direction.
    return dx == 0d && dy == 0d ? 0d : Math.atan2(dy, dx);
  }

  public Object getDefaultParameter() {
    return new ModelParameter(20.0d, 20.0d, 0.0d);
  }

  public YOrientedRectangle getLabelPlacement(final YDimension labelSize,
      final IEdgeLayout edgePath, final INodeLayout sourceBox, final INodeLayout targetBox,
      final Object param) {
    //first point within the source box
    final YPoint lgsp = edgePath.getSourcePoint();
    final YPoint lgt = new YPoint(lgsp.getX() + sourceBox.getX() + sourceBox.getWidth() / 2d, lgsp
        .getY()
        + sourceBox.getY() + sourceBox.getHeight() / 2d);

    //second point within the target box
    final YPoint gttp;
    if (edgePath.pointCount() == 0) {
      final YPoint gpt = edgePath.getTargetPoint();
      gttp = new YPoint(gpt.getX() + targetBox.getX() + targetBox.getWidth() / 2d, gpt.getY()
          + targetBox.getY()
          + targetBox.getHeight() / 2d);
    } else {
      gttp = edgePath.getPoint(0);
    }
    final double theta0 = angleBetween(lgt, gttp);
    // A null parameter falls back to the default. Any other type than ModelParameter fails the
    // cast.
    final ModelParameter mParam = param != null ? (ModelParameter) param
        : (ModelParameter) getDefaultParameter();
    //center of the coordinate system
    final YPoint l = lgt;
    // Adding the first segment's direction back makes the label follow the edge when it rotates.
    final double theta = theta0 + mParam.theta;
    //center of the label
    final double x = l.getX() + mParam.radius * Math.cos(theta);
    final double y = l.getY() + mParam.radius * Math.sin(theta);
    final YOrientedRectangle labelBox = new YOrientedRectangle(0d, 0d, labelSize.getWidth(),
        labelSize.getHeight());
    labelBox.setAngle(mParam.getAngle());
    final YRectangle labelBounds = labelBox.getBoundingBox();
    // The top-left corner is derived from the rotated bounding box, so the resulting center is
    // exactly (x, y) regardless of the label angle.
    final YPoint topLeft = new YPoint(x - (labelBounds.getWidth() / 2d), y
        - (labelBounds.getHeight() / 2d));
    labelBox.setCenter((topLeft.x + labelBounds.getWidth() * 0.5d), (topLeft.y + labelBounds
        .getHeight() * 0.5d));

    return labelBox;
  }

  public YList getLabelCandidates(final IEdgeLabelLayout labelLayout, final IEdgeLayout edgePath,
      final INodeLayout sourceBox, final INodeLayout targetBox) {
    final YList candidates = new YList();
    // Only one candidate is offered, at the label's current box and parameter. The flag passed
    // along is the descriptor's on-edge setting.
    final boolean right = labelLayout.getPreferredPlacementDescriptor().isOnEdge();
    final EdgeLabelCandidate candidate = new EdgeLabelCandidate(
        labelLayout.getOrientedBox(), labelLayout.getModelParameter(), labelLayout, right);
    candidates.add(candidate);
    return candidates;
  }

}
