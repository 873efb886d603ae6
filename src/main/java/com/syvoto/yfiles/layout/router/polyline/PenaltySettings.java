/*
 * Holds the fixed default weights of the route properties; nothing in the class assigns its fields
 * after initialization, so each getter always returns the value set here, and all thirteen
 * penalties are positive.
 */
package com.syvoto.yfiles.layout.router.polyline;

/**
 * The costs with which the path search of the {@link EdgeRouter} weighs the properties of a route.
 * Higher penalties make the search avoid a property harder; a penalty of 0 turns its check off.
 */
public class PenaltySettings {
  private double edgeLengthPenalty = 1;
  /**
   * With these defaults, one bend costs as much as five units of edge length or five edge
   * crossings.
   */
  private double bendPenalty = 5;
  private double edgeCrossingPenalty = 1;
  /**
   * A node crossing at 25 weighs as much as five bends, and five times a group node crossing.
   */
  private double nodeCrossingPenalty = 25;
  private double groupNodeCrossingPenalty = 5;
  private double nodeLabelCrossingPenalty = 15;
  private double minimumNodeToEdgeDistancePenalty = 10;
  private double minimumEdgeToEdgeDistancePenalty = 5;
  private double bendsInNodeToEdgeDistancePenalty = 10;
  private double partitionGridCellReentrancePenalty = 7;
  /**
   * At 50 this is the largest penalty: one port violation outweighs two node crossings.
   */
  private double portViolationPenalty = 50;
  private double invalidEdgeGroupingPenalty = 5;
  private double singleSideSelfLoopPenalty = 10;

  public double getEdgeLengthPenalty() {
    return edgeLengthPenalty;
  }

  public double getBendPenalty() {
    return bendPenalty;
  }

  public double getEdgeCrossingPenalty() {
    return edgeCrossingPenalty;
  }

  public double getNodeCrossingPenalty() {
    return nodeCrossingPenalty;
  }

  public double getGroupNodeCrossingPenalty() {
    return groupNodeCrossingPenalty;
  }

  public double getNodeLabelCrossingPenalty() {
    return nodeLabelCrossingPenalty;
  }

  public double getMinimumNodeToEdgeDistancePenalty() {
    return minimumNodeToEdgeDistancePenalty;
  }

  public double getMinimumEdgeToEdgeDistancePenalty() {
    return minimumEdgeToEdgeDistancePenalty;
  }

  public double getBendsInNodeToEdgeDistancePenalty() {
    return bendsInNodeToEdgeDistancePenalty;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return partitionGridCellReentrancePenalty;
  }

  public double getPortViolationPenalty() {
    return portViolationPenalty;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return invalidEdgeGroupingPenalty;
  }

  /**
   * Returns the penalty for a self-loop whose two ends lie on the same side of its node.
   */
  public double getSingleSideSelfLoopPenalty() {
    return singleSideSelfLoopPenalty;
  }
}
