/*
 * Charges each entered cell for the node labels overlapping it: the edge's node label crossing
 * penalty is multiplied by each label cost factor stored on the cell, and the products are summed.
 * A penalty of zero or less turns the calculation off for that edge.
 */
package com.syvoto.yfiles.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link PathSearchExtension} which adds a penalty for edges which cross node labels.
 */
class NodeLabelPenaltyExtension extends PathSearchExtension {

  /**
   * The user specified penalty cost for each node label crossing
   */
  private double nodeLabelCrossingPenalty;

  /**
   * If set to true, the node label crossing penalty calculation will be executed.
   */
  private boolean hasLabelPenalty;

  @Override
  protected void initializeCurrentEdge(PathSearchContext context){
    super.initializeCurrentEdge(context);
    //get the node label crossing penalty
    nodeLabelCrossingPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeLabelCrossingPenalty();
    // Read anew for each edge, because each edge's layout descriptor supplies its own penalty
    // settings.
    hasLabelPenalty = nodeLabelCrossingPenalty > 0;
  }

  @Override
  void calculateAllCosts(CellEntrance newEntrance, PartitionCell currentCell, OrthogonalInterval[] overlapIntervals, EdgeCellInfo[] chainedEdgeCells, double[] overlapCosts, double[] costsPerEdge) {
    //punishment for edges that cross node labels
    double crossingCosts = getLabelCrossingCost(currentCell);
    logValue("punish node label crossing", crossingCosts, false);
    if (crossingCosts > 0) {
      // Every interval slot gets the same summed cost, which overwrites its previous value.
      java.util.Arrays.fill(overlapCosts, crossingCosts);
    }
  }

  //Calculates the costs for crossing node labels.
  private double getLabelCrossingCost(PartitionCell cell) {
    if(!hasLabelPenalty) {
      return 0.0;
    }

    // A cell without the factor list costs nothing. Example: a penalty of 10 with factors [1.0,
    // 0.5] gives 10 + 5 = 15.
    List overlappingLabelCostFactors = (List) cell.getData(PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY);
    if(overlappingLabelCostFactors!=null) {
      double crossingCosts = 0;
      for (Iterator iterator = overlappingLabelCostFactors.iterator(); iterator.hasNext();) {
        Double costFactor = (Double) iterator.next();
        crossingCosts += nodeLabelCrossingPenalty * costFactor.doubleValue();
      }
      return crossingCosts;
    }
    return 0;
  }


}
