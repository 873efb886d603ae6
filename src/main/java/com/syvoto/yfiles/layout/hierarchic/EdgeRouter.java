/*
 * The part of the newer edge router that the self-loop routing shares: the sides of a node are
 * numbered clockwise from the top (0 north, 1 east, 2 south, 3 west), and each side is split into
 * three port groups. The first group lies at the end of the side next to the previous side, the
 * center group in the middle, the second group at the end next to the following side. A group
 * hands out port positions along its part of the side and ranks: distances from the side, one
 * spacing further out for each edge that runs along it.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.PortSide;

/**
 * Routes the edges of a layered graph between the nodes.
 */
public class EdgeRouter {
  /**
   * The distance between two neighbouring ranks.
   */
  static final double RANK_SPACING = 10.0d;

  /**
   * Returns the index of the side, or the given index for a port at any side.
   */
  public static int getSideIndex(PortSide side, int anySide) {
    switch (side) {
      case NORTH:
        return 0;
      case EAST:
        return 1;
      case SOUTH:
        return 2;
      case WEST:
        return 3;
      default:
        return anySide;
    }
  }

  /**
   * The port groups of the four sides of a node, and the edges routed at the node.
   */
  static final class NodePorts {
    final EdgeList edges = new EdgeList();
    private final PortsInfo[][] groups = new PortsInfo[4][3];
    private final double[] sideRanks = new double[4];

    NodePorts(INodeLayout layout) {
      for (int side = 0; side < 4; side++) {
        for (int group = 0; group < 3; group++) {
          groups[side][group] = new PortsInfo(side, group);
        }
      }
      update(layout);
    }

    /**
     * Places the groups on the sides of the node's current bounds.
     */
    void update(INodeLayout layout) {
      for (int side = 0; side < 4; side++) {
        for (int group = 0; group < 3; group++) {
          groups[side][group].update(layout);
        }
      }
    }

    /**
     * Starts handing out positions and ranks from the beginning.
     */
    void reset() {
      for (int side = 0; side < 4; side++) {
        sideRanks[side] = 0;
        for (int group = 0; group < 3; group++) {
          groups[side][group].reset();
        }
      }
    }

    PortsInfo getFirstPorts(int side) {
      return groups[side][0];
    }

    PortsInfo getCenterPorts(int side) {
      return groups[side][1];
    }

    PortsInfo getSecondPorts(int side) {
      return groups[side][2];
    }

    /**
     * Returns the next rank of an edge that runs along the whole side, outside the ranks taken by
     * the groups of the side.
     */
    double nextSideRank(int side) {
      double rank = sideRanks[side];
      for (int group = 0; group < 3; group++) {
        rank = Math.max(rank, groups[side][group].rank);
      }
      sideRanks[side] = rank + RANK_SPACING;
      return sideRanks[side];
    }
  }

  /**
   * One port group of a side: the edges that have their port in it, the next free position and
   * the rank reached so far.
   */
  static final class PortsInfo {
    final EdgeList edges = new EdgeList();
    /**
     * The x-coordinate of an east or west side, and the y-coordinate of a north or south side.
     */
    double xOffset;
    double yOffset;
    private final int side;
    private final int group;
    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private int position;
    private double rank;

    PortsInfo(int side, int group) {
      this.side = side;
      this.group = group;
    }

    void update(INodeLayout layout) {
      double x1 = layout.getX();
      double y1 = layout.getY();
      double x2 = x1 + layout.getWidth();
      double y2 = y1 + layout.getHeight();
      // the corners of the side in clockwise order
      double[] xs = {x1, x2, x2, x1};
      double[] ys = {y1, y1, y2, y2};
      double sx = xs[side];
      double sy = ys[side];
      double ex = xs[(side + 1) & 3];
      double ey = ys[(side + 1) & 3];
      startX = sx + (ex - sx) * group / 3.0d;
      startY = sy + (ey - sy) * group / 3.0d;
      endX = sx + (ex - sx) * (group + 1) / 3.0d;
      endY = sy + (ey - sy) * (group + 1) / 3.0d;
      xOffset = (side & 1) == 1 ? sx : 0.5d * (x1 + x2);
      yOffset = (side & 1) == 0 ? sy : 0.5d * (y1 + y2);
    }

    void reset() {
      position = 0;
      rank = 0;
    }

    /**
     * Returns the next free port position of the group.
     */
    int nextPosition() {
      return position++;
    }

    /**
     * Returns the next rank of the group.
     */
    double nextRank() {
      rank += RANK_SPACING;
      return rank;
    }

    void setRank(double rank) {
      this.rank = rank;
    }

    /**
     * Returns the port point of the given position, the edges of the group spread evenly over its
     * part of the side, moved the given distance outwards.
     */
    YPoint calcPoint(int position, double offset) {
      double ratio = (position + 1) / (double) (Math.max(edges.size(), position + 1) + 1);
      if (group == 2) {
        // the second group fills from the corner at the end of the side, as the first group does
        // from the corner at its start, so that loops around a corner nest
        ratio = 1 - ratio;
      }
      double x = startX + (endX - startX) * ratio;
      double y = startY + (endY - startY) * ratio;
      return new YPoint(x + directionX(side) * offset, y + directionY(side) * offset);
    }

    /**
     * Returns the x-coordinate of an east or west side moved the given distances outwards.
     */
    double calcX(double offset, double rank) {
      return xOffset + directionX(side) * (offset + rank);
    }

    /**
     * Returns the y-coordinate of a north or south side moved the given distances outwards.
     */
    double calcY(double offset, double rank) {
      return yOffset + directionY(side) * (offset + rank);
    }

    private static double directionX(int side) {
      return side == 1 ? 1 : side == 3 ? -1 : 0;
    }

    private static double directionY(int side) {
      return side == 0 ? -1 : side == 2 ? 1 : 0;
    }
  }
}
