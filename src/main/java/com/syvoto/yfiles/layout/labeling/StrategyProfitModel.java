/*
 * The profit model MISLabelingAlgorithm builds for one run from a row of its cost table. A
 * candidate earns the profit LabelRanking gives its position, weighted separately for node and
 * edge labels, and blended with a user profit model if one is set. From this, the overlaps recorded
 * during the run are taken off: the part of the candidate's area lying on nodes, weighted apart for
 * node labels and edge labels, and the number of edge segments it touches, weighted apart for the
 * label's own edge and other edges. The penalty never exceeds the cap.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IProfitModel;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LabelRanking;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

final class StrategyProfitModel implements IProfitModel {
  private final LayoutGraph graph;
  private final LabelRanking ranking = new LabelRanking();
  private IProfitModel customModel;
  private double customRatio;

  private double edgeLabelPlacementWeight;
  private double nodeLabelPlacementWeight;
  private double nodeLabelNodeOverlapWeight;
  private double edgeLabelNodeOverlapWeight;
  private double edgeOverlapWeight;
  private double ownEdgeOverlapWeight;
  private double penaltyCap;

  /**
   * Area fraction lying on nodes and number of touched segments, per candidate.
   */
  private final Map<LabelCandidate, double[]> overlaps = new HashMap<LabelCandidate, double[]>();

  StrategyProfitModel(LabelItem[] labels, LayoutGraph graph) {
    this.graph = graph;
  }

  /** Weight of the placement profit of edge labels. */
  void setEdgeLabelPlacementWeight(double weight) {
    edgeLabelPlacementWeight = weight;
  }

  /** Weight of the area of node labels lying on other nodes. */
  void setNodeLabelNodeOverlapWeight(double weight) {
    nodeLabelNodeOverlapWeight = weight;
  }

  /** Weight of each segment of another edge a label touches. */
  void setEdgeOverlapWeight(double weight) {
    edgeOverlapWeight = weight;
  }

  /** Weight of each segment of its own edge an edge label touches. */
  void setOwnEdgeOverlapWeight(double weight) {
    ownEdgeOverlapWeight = weight;
  }

  /** Weight of the placement profit of node labels. */
  void setNodeLabelPlacementWeight(double weight) {
    nodeLabelPlacementWeight = weight;
  }

  /** Weight of the area of edge labels lying on nodes. */
  void setEdgeLabelNodeOverlapWeight(double weight) {
    edgeLabelNodeOverlapWeight = weight;
  }

  /** The largest penalty a candidate can get. */
  void setPenaltyCap(double cap) {
    penaltyCap = cap;
  }

  /**
   * Sets the user profit model to blend in.
   */
  void setCustomProfitModel(IProfitModel model) {
    customModel = model;
  }

  /**
   * Sets the share of the profit that comes from the user profit model.
   */
  void setCustomProfitModelRatio(double ratio) {
    customRatio = ratio;
  }

  /**
   * Records that the candidate lies partly on the node with the given bounds.
   */
  void addNodeOverlap(LabelCandidate candidate, Node node, YRectangle bounds) {
    YOrientedRectangle box = candidate.getBox();
    double area = box.getWidth() * box.getHeight();
    if (area <= 0) {
      return;
    }
    entry(candidate)[0] += LabelBoxOverlap.getIntersectionArea(box, new YOrientedRectangle(bounds)) / area;
  }

  /**
   * Records that the candidate touches a segment of the edge.
   */
  void addEdgeOverlap(LabelCandidate candidate, Edge edge, LineSegment segment) {
    boolean own = candidate.getOwner() instanceof IEdgeLabelLayout
        && graph.getFeature((IEdgeLabelLayout) candidate.getOwner()) == edge;
    entry(candidate)[own ? 2 : 1] += 1;
  }

  private double[] entry(LabelCandidate candidate) {
    double[] entry = overlaps.get(candidate);
    if (entry == null) {
      entry = new double[3];
      overlaps.put(candidate, entry);
    }
    return entry;
  }

  public double getProfit(LabelCandidate candidate) {
    boolean edgeLabel = candidate.getOwner() instanceof IEdgeLabelLayout;
    double profit = ranking.getProfit(candidate)
        * (edgeLabel ? edgeLabelPlacementWeight : nodeLabelPlacementWeight);
    if (customModel != null) {
      profit = (1 - customRatio) * profit + customRatio * customModel.getProfit(candidate);
    }
    double[] entry = overlaps.get(candidate);
    if (entry == null) {
      return profit;
    }
    double penalty = entry[0] * (edgeLabel ? edgeLabelNodeOverlapWeight : nodeLabelNodeOverlapWeight)
        + entry[1] * edgeOverlapWeight + entry[2] * ownEdgeOverlapWeight;
    return profit - Math.min(penaltyCap, penalty);
  }
}
