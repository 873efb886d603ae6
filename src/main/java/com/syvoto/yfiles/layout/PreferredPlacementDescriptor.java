/*
 * Describes where a user would like an edge label to go: where along the edge, on which side of it
 * and in which reference frame the side is meant, at which angle and how far from the edge. The
 * placement and side may each hold several flags, meaning any of them will do. Shared instances
 * are handed to many labels at once and can't be changed.
 */
package com.syvoto.yfiles.layout;

public class PreferredPlacementDescriptor {
  private static final int ALONG_MASK = LabelPlacements.AT_SOURCE.value()
      | LabelPlacements.AT_TARGET.value() | LabelPlacements.AT_CENTER.value()
      | LabelPlacements.AT_SOURCE_PORT.value() | LabelPlacements.AT_TARGET_PORT.value();
  private static final int SIDE_MASK = LabelPlacements.ON_EDGE.value()
      | LabelPlacements.LEFT_OF_EDGE.value() | LabelPlacements.RIGHT_OF_EDGE.value();

  private LabelPlacements placeAlongEdge;
  private LabelPlacements sideOfEdge;
  private LabelSideReference sideReference;
  private LabelAngleReference angleReference;
  private double angle;
  /**
   * Negative while no distance is preferred.
   */
  private double distanceToEdge;
  private boolean shared;

  /**
   * Creates a descriptor that accepts any place along and any side of the edge but the ports.
   */
  private PreferredPlacementDescriptor() {
    this.placeAlongEdge = LabelPlacements.fromOrdinal(LabelPlacements.AT_SOURCE.value()
        | LabelPlacements.AT_TARGET.value() | LabelPlacements.AT_CENTER.value());
    this.sideOfEdge = LabelPlacements.fromOrdinal(SIDE_MASK);
    this.sideReference = LabelSideReference.RELATIVE_TO_EDGE_FLOW;
    this.angleReference = LabelAngleReference.ABSOLUTE;
    this.angle = 0;
    this.distanceToEdge = -1;
  }

  /**
   * Creates a changeable copy of the given descriptor.
   */
  public PreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.placeAlongEdge = descriptor.placeAlongEdge;
    this.sideOfEdge = descriptor.sideOfEdge;
    this.sideReference = descriptor.sideReference;
    this.angleReference = descriptor.angleReference;
    this.angle = descriptor.angle;
    this.distanceToEdge = descriptor.distanceToEdge;
  }

  /**
   * Returns an unchangeable descriptor for the given placement flags. The flags along the edge and
   * those of the side are taken apart; a kind that holds no flag accepts every value.
   */
  public static PreferredPlacementDescriptor newSharedInstance(LabelPlacements placement) {
    PreferredPlacementDescriptor descriptor = new PreferredPlacementDescriptor();
    int along = placement.value() & ALONG_MASK;
    int side = placement.value() & SIDE_MASK;
    if (along != 0) {
      descriptor.placeAlongEdge = LabelPlacements.fromOrdinal(along);
    }
    if (side != 0) {
      descriptor.sideOfEdge = LabelPlacements.fromOrdinal(side);
    }
    descriptor.shared = true;
    return descriptor;
  }

  private void checkChangeable() {
    if (shared) {
      throw new IllegalStateException("shared instance can't be changed");
    }
  }

  public LabelPlacements getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  public void setPlaceAlongEdge(LabelPlacements placeAlongEdge) {
    checkChangeable();
    this.placeAlongEdge = placeAlongEdge;
  }

  public LabelPlacements getSideOfEdge() {
    return sideOfEdge;
  }

  public void setSideOfEdge(LabelPlacements sideOfEdge) {
    checkChangeable();
    this.sideOfEdge = sideOfEdge;
  }

  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    checkChangeable();
    this.angle = angle;
  }

  public double getDistanceToEdge() {
    return distanceToEdge;
  }

  public boolean isAtSource() {
    return (placeAlongEdge.value() & LabelPlacements.AT_SOURCE.value()) != 0;
  }

  public boolean isAtTarget() {
    return (placeAlongEdge.value() & LabelPlacements.AT_TARGET.value()) != 0;
  }

  public boolean isAtCenter() {
    return (placeAlongEdge.value() & LabelPlacements.AT_CENTER.value()) != 0;
  }

  public boolean isAtSourcePort() {
    return (placeAlongEdge.value() & LabelPlacements.AT_SOURCE_PORT.value()) != 0;
  }

  public boolean isAtTargetPort() {
    return (placeAlongEdge.value() & LabelPlacements.AT_TARGET_PORT.value()) != 0;
  }

  public boolean isOnEdge() {
    return (sideOfEdge.value() & LabelPlacements.ON_EDGE.value()) != 0;
  }

  public boolean isLeftOfEdge() {
    return (sideOfEdge.value() & LabelPlacements.LEFT_OF_EDGE.value()) != 0;
  }

  public boolean isRightOfEdge() {
    return (sideOfEdge.value() & LabelPlacements.RIGHT_OF_EDGE.value()) != 0;
  }

  public boolean isSideRelativeToEdgeFlow() {
    return sideReference.value() == LabelSideReference.RELATIVE_TO_EDGE_FLOW.value();
  }

  public boolean isAngleRelativeToEdgeFlow() {
    return angleReference.value() == LabelAngleReference.RELATIVE_TO_EDGE_FLOW.value();
  }
}
