package com.syvoto.yfiles.layout.router.polyline;

/**
 * The costs with which the path search of the {@link EdgeRouter} weighs the properties of a route.
 * Higher penalties make the search avoid a property harder; a penalty of 0 turns its check off.
 */
public class PenaltySettings {
  private double edgeLengthPenalty = 1;
  private double bendPenalty = 5;
  private double edgeCrossingPenalty = 1;
  private double nodeCrossingPenalty = 25;
  private double groupNodeCrossingPenalty = 5;
  private double nodeLabelCrossingPenalty = 15;
  private double edgeLabelCrossingPenalty = 15;
  private double minimumNodeToEdgeDistancePenalty = 10;
  private double minimumGroupNodeToEdgeDistancePenalty = 10;
  private double minimumEdgeToEdgeDistancePenalty = 5;
  private double minimumNodeCornerDistancePenalty = 5;
  private double minimumFirstLastSegmentLengthPenalty = 10;
  private double bendsInNodeToEdgeDistancePenalty = 10;
  private double partitionGridCellReentrancePenalty = 7;
  private double portViolationPenalty = 50;
  private double invalidEdgeGroupingPenalty = 5;
  private double singleSideSelfLoopPenalty = 10;

  public double getEdgeLengthPenalty() {
    return edgeLengthPenalty;
  }

  public void setEdgeLengthPenalty(double value) {
    edgeLengthPenalty = value;
  }

  public double getBendPenalty() {
    return bendPenalty;
  }

  public void setBendPenalty(double value) {
    bendPenalty = value;
  }

  public double getEdgeCrossingPenalty() {
    return edgeCrossingPenalty;
  }

  public void setEdgeCrossingPenalty(double value) {
    edgeCrossingPenalty = value;
  }

  public double getNodeCrossingPenalty() {
    return nodeCrossingPenalty;
  }

  public void setNodeCrossingPenalty(double value) {
    nodeCrossingPenalty = value;
  }

  public double getGroupNodeCrossingPenalty() {
    return groupNodeCrossingPenalty;
  }

  public void setGroupNodeCrossingPenalty(double value) {
    groupNodeCrossingPenalty = value;
  }

  public double getNodeLabelCrossingPenalty() {
    return nodeLabelCrossingPenalty;
  }

  public void setNodeLabelCrossingPenalty(double value) {
    nodeLabelCrossingPenalty = value;
  }

  public double getEdgeLabelCrossingPenalty() {
    return edgeLabelCrossingPenalty;
  }

  public void setEdgeLabelCrossingPenalty(double value) {
    edgeLabelCrossingPenalty = value;
  }

  public double getMinimumNodeToEdgeDistancePenalty() {
    return minimumNodeToEdgeDistancePenalty;
  }

  public void setMinimumNodeToEdgeDistancePenalty(double value) {
    minimumNodeToEdgeDistancePenalty = value;
  }

  public double getMinimumGroupNodeToEdgeDistancePenalty() {
    return minimumGroupNodeToEdgeDistancePenalty;
  }

  public void setMinimumGroupNodeToEdgeDistancePenalty(double value) {
    minimumGroupNodeToEdgeDistancePenalty = value;
  }

  public double getMinimumEdgeToEdgeDistancePenalty() {
    return minimumEdgeToEdgeDistancePenalty;
  }

  public void setMinimumEdgeToEdgeDistancePenalty(double value) {
    minimumEdgeToEdgeDistancePenalty = value;
  }

  public double getMinimumNodeCornerDistancePenalty() {
    return minimumNodeCornerDistancePenalty;
  }

  public void setMinimumNodeCornerDistancePenalty(double value) {
    minimumNodeCornerDistancePenalty = value;
  }

  public double getMinimumFirstLastSegmentLengthPenalty() {
    return minimumFirstLastSegmentLengthPenalty;
  }

  public void setMinimumFirstLastSegmentLengthPenalty(double value) {
    minimumFirstLastSegmentLengthPenalty = value;
  }

  public double getBendsInNodeToEdgeDistancePenalty() {
    return bendsInNodeToEdgeDistancePenalty;
  }

  public void setBendsInNodeToEdgeDistancePenalty(double value) {
    bendsInNodeToEdgeDistancePenalty = value;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return partitionGridCellReentrancePenalty;
  }

  public void setPartitionGridCellReentrancePenalty(double value) {
    partitionGridCellReentrancePenalty = value;
  }

  public double getPortViolationPenalty() {
    return portViolationPenalty;
  }

  public void setPortViolationPenalty(double value) {
    portViolationPenalty = value;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return invalidEdgeGroupingPenalty;
  }

  public void setInvalidEdgeGroupingPenalty(double value) {
    invalidEdgeGroupingPenalty = value;
  }

  public double getSingleSideSelfLoopPenalty() {
    return singleSideSelfLoopPenalty;
  }

  public void setSingleSideSelfLoopPenalty(double value) {
    singleSideSelfLoopPenalty = value;
  }
}
