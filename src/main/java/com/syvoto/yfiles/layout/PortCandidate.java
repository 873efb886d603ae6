/*
 * A place where an edge may end at a node, with the cost of using it. A fixed candidate names the
 * exact point, as an offset from the node center; a free one only names the directions in which
 * the edge may leave the node (any side, one side, or sides relative to the layout flow).
 * Candidates are registered per edge end under the keys below, as collections of candidates.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Collection;

public class PortCandidate {
  /**
   * Gives every edge the collection of candidates for its source end.
   */
  public static final EdgeDpKey<Collection<PortCandidate>> SOURCE_PC_LIST_DPKEY =
      new EdgeDpKey<Collection<PortCandidate>>(PortCandidate.class, "SourcePortCandidateListDpKey");

  /**
   * Gives every edge the collection of candidates for its target end.
   */
  public static final EdgeDpKey<Collection<PortCandidate>> TARGET_PC_LIST_DPKEY =
      new EdgeDpKey<Collection<PortCandidate>>(PortCandidate.class, "TargetPortCandidateListDpKey");

  /**
   * The same key as SOURCE_PC_LIST_DPKEY.
   */
  public static final EdgeDpKey<Collection<PortCandidate>> SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY =
      SOURCE_PC_LIST_DPKEY;

  /**
   * The same key as TARGET_PC_LIST_DPKEY.
   */
  public static final EdgeDpKey<Collection<PortCandidate>> TARGET_PORT_CANDIDATE_COLLECTION_DPKEY =
      TARGET_PC_LIST_DPKEY;

  private final double xOffset;
  private final double yOffset;
  private final int direction;
  private final double cost;
  private final boolean fixed;

  private PortCandidate(double xOffset, double yOffset, int direction, double cost, boolean fixed) {
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.direction = direction;
    this.cost = cost;
    this.fixed = fixed;
  }

  /**
   * Creates a free candidate with no cost.
   */
  public static PortCandidate createCandidate(PortDirections direction) {
    return new PortCandidate(0, 0, direction.value(), 0, false);
  }

  /**
   * Creates a free candidate that allows what the constraint allows: its side, or any side. A
   * strong constraint keeps the port where it is, which a candidate can only express with the port
   * coordinates, so it gives a free candidate too.
   */
  public static PortCandidate createCandidate(PortConstraint constraint) {
    int side = constraint.isAtAnySide() ? PortDirections.ANY.value() : constraint.getSide().value();
    return new PortCandidate(0, 0, side, 0, false);
  }

  /**
   * Creates a fixed candidate at the given offset from the node center, with no cost.
   */
  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirection direction) {
    return createCandidate(xOffset, yOffset, direction, 0);
  }

  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirection direction, double cost) {
    return new PortCandidate(xOffset, yOffset, direction.value(), cost, true);
  }

  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirections direction) {
    return createCandidate(xOffset, yOffset, direction, 0);
  }

  public static PortCandidate createCandidate(double xOffset, double yOffset, PortDirections direction, double cost) {
    return new PortCandidate(xOffset, yOffset, direction.value(), cost, true);
  }

  /**
   * Returns the x offset of a fixed candidate from the node center; 0 for a free one.
   */
  public double getXOffset() {
    return xOffset;
  }

  public double getYOffset() {
    return yOffset;
  }

  public PortDirections getDirection() {
    return PortDirections.fromOrdinal(direction);
  }

  public double getCost() {
    return cost;
  }

  public boolean isFixed() {
    return fixed;
  }

  /**
   * Tells whether the candidate allows the given direction.
   */
  public boolean isInDirection(PortDirection direction) {
    return (this.direction & direction.value()) != 0;
  }

  public boolean isInDirection(PortDirections direction) {
    return (this.direction & direction.value()) != 0;
  }

  /**
   * Returns the constraint that comes closest: the side of a candidate for exactly one side, any
   * side otherwise; fixed candidates give strong constraints.
   */
  public PortConstraint toPortConstraint() {
    PortSide side = PortSide.ANY;
    for (PortSide s : PortSide.values()) {
      if (s != PortSide.ANY && s.value() == direction) {
        side = s;
      }
    }
    return PortConstraint.create(side, fixed);
  }

  /**
   * Returns the x offset in the coordinates in which a layout of the given orientation is
   * computed, with the mirroring that orientation has by default (bottom to top only).
   */
  public double getXOffsetForLayoutOrientation(LayoutOrientation orientation) {
    return getXOffsetForLayoutOrientation(orientation, MirrorModes.BOTTOM_TO_TOP);
  }

  public double getYOffsetForLayoutOrientation(LayoutOrientation orientation) {
    return getYOffsetForLayoutOrientation(orientation, MirrorModes.BOTTOM_TO_TOP);
  }

  public PortDirections getDirectionForLayoutOrientation(LayoutOrientation orientation) {
    return getDirectionForLayoutOrientation(orientation, MirrorModes.BOTTOM_TO_TOP);
  }

  /**
   * Returns the x offset in the coordinates in which a layout of the given orientation is
   * computed; mirror names the orientations that are mirrored.
   */
  public double getXOffsetForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirror) {
    return toLayout(new YPoint(xOffset, yOffset), orientation, mirror).getX();
  }

  public double getYOffsetForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirror) {
    return toLayout(new YPoint(xOffset, yOffset), orientation, mirror).getY();
  }

  /**
   * Returns the directions as seen in the coordinates of the layout: each of the four sides turns
   * with the orientation; directions relative to the flow stay as they are.
   */
  public PortDirections getDirectionForLayoutOrientation(LayoutOrientation orientation, MirrorModes mirror) {
    int result = direction & ~(PortDirections.NORTH.value() | PortDirections.SOUTH.value()
        | PortDirections.EAST.value() | PortDirections.WEST.value());
    result |= turn(PortDirections.NORTH, 0, -1, orientation, mirror);
    result |= turn(PortDirections.SOUTH, 0, 1, orientation, mirror);
    result |= turn(PortDirections.EAST, 1, 0, orientation, mirror);
    result |= turn(PortDirections.WEST, -1, 0, orientation, mirror);
    return PortDirections.fromOrdinal(result);
  }

  /**
   * Returns the side the given side, pointing along (dx, dy), becomes in layout coordinates, if
   * this candidate allows it; 0 otherwise.
   */
  private int turn(PortDirections side, double dx, double dy, LayoutOrientation orientation, MirrorModes mirror) {
    if ((direction & side.value()) == 0) {
      return 0;
    }
    YPoint p = toLayout(new YPoint(dx, dy), orientation, mirror);
    if (p.getY() < 0) {
      return PortDirections.NORTH.value();
    } else if (p.getY() > 0) {
      return PortDirections.SOUTH.value();
    } else if (p.getX() > 0) {
      return PortDirections.EAST.value();
    } else {
      return PortDirections.WEST.value();
    }
  }

  /**
   * Maps a point from graph coordinates to those of a top-to-bottom layout, the same way the
   * orientation stage does.
   */
  private static YPoint toLayout(YPoint p, LayoutOrientation orientation, MirrorModes mirror) {
    boolean mirrored;
    switch (orientation) {
      case TOP_TO_BOTTOM:
        mirrored = (mirror.value() & MirrorModes.TOP_TO_BOTTOM.value()) != 0;
        break;
      case RIGHT_TO_LEFT:
        mirrored = (mirror.value() & MirrorModes.RIGHT_TO_LEFT.value()) != 0;
        break;
      case BOTTOM_TO_TOP:
        mirrored = (mirror.value() & MirrorModes.BOTTOM_TO_TOP.value()) != 0;
        break;
      case LEFT_TO_RIGHT:
        mirrored = (mirror.value() & MirrorModes.LEFT_TO_RIGHT.value()) != 0;
        break;
      default:
        mirrored = false;
    }
    if (mirrored) {
      switch (orientation) {
        case BOTTOM_TO_TOP:
          return new YPoint(p.getX(), -p.getY());
        case TOP_TO_BOTTOM:
          return new YPoint(-p.getX(), p.getY());
        case LEFT_TO_RIGHT:
          return new YPoint(p.getY(), p.getX());
        case RIGHT_TO_LEFT:
          return new YPoint(-p.getY(), -p.getX());
        default:
          return p;
      }
    }
    switch (orientation) {
      case BOTTOM_TO_TOP:
        return new YPoint(-p.getX(), -p.getY());
      case LEFT_TO_RIGHT:
        return new YPoint(-p.getY(), p.getX());
      case RIGHT_TO_LEFT:
        return new YPoint(p.getY(), -p.getX());
      default:
        return p;
    }
  }
}
