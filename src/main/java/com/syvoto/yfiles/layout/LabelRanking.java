package com.syvoto.yfiles.layout;

/**
 * This class instances implement <code>IProfitModel</code> in order to reflect the
 * quality of a label candidate. The result of <code>getProfit(LabelCandidate)</code> will be
 * an absolute preference based on the position of the label only. So edge labels centered will
 * be most favored, node labels will be most favored too.
 */
public class LabelRanking implements IProfitModel {

  /**
   * Computes the quality of a label candidate. The result of <code>getProfit(LabelCandidate)</code> will be
   * an absolute preference based on the position of the label only. So edge labels centered will be most favored,
   * node labels will be most favored too.
   */
  @Override
  public double getProfit(LabelCandidate labelCandidate) {
    ILabelLayout label = labelCandidate.getOwner();
    // Every node label candidate gets the same top profit, so the ranking never sets node label
    // candidates apart.
    if (label instanceof INodeLabelLayout) {
      return 1.0d;
    } else {
      IEdgeLabelLayout edgeLabel = ((IEdgeLabelLayout) label);
      double prefRatio = 0.5d;
      // The values 1, 2 and 4 set the preferred ratio along the edge to 0, 1 and 0.5. Any other
      // value keeps the default of 0.5.
      byte desiredSide = (byte) edgeLabel.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      switch (desiredSide) {
        case 1:
          prefRatio = 0;
          break;
        case 2:
          prefRatio = 1;
          break;
        case 4:
          prefRatio = 0.5d;
          break;
      }
      IEdgeLabelModel model = edgeLabel.getLabelModel();

      double ratio = 0;
      // For models other than the two handled here, ratio stays at 0.
      if (model instanceof SliderEdgeLabelLayoutModel) {
        SliderEdgeLabelLayoutModel.ModelParameter parameter = (SliderEdgeLabelLayoutModel.ModelParameter) labelCandidate.getParameter();
        ratio = parameter.getAbsRatio();
      }
      if (model instanceof DiscreteEdgeLabelLayoutModel) {
        int position = ((Integer) labelCandidate.getParameter()).intValue();
        // Discrete positions are grouped into bands near the source, the center and the target,
        // with ratios 0.05, 0.5 and 0.95. Unlisted positions leave ratio at 0.
        switch (position) {
          case 1:
          case 8:
          case 64:
            ratio = 0.05;
            break;
          case 2:
          case 16:
          case 128:
            ratio = 0.5;
            break;
          case 4:
          case 32:
          case 256:
            ratio = 0.95;
            break;
        }
      }

      // Profit falls linearly with the distance from the preferred ratio: a distance of 0 gives
      // 1.0, 0.5 gives 0.0, and 1.0 gives -1.0. For example, a preferred ratio of 0.5 with a ratio
      // of 0.95 gives 1.0 - 2.0 * 0.45 = 0.1.
      return 1.0 - 2.0 * Math.abs(prefRatio - ratio);     
    }
  }
}
