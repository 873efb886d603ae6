/*
 * Scores label candidates: node labels get 1, and edge labels are scored by the along-edge value
 * of their preferred placement.
 */
package com.syvoto.yfiles.layout;

/**
 * A profit model that rates edge label candidates by the preferred placement of their label along the edge.
 * Node label candidates always get a profit of <code>1</code>.
 */
public class SimpleProfitModel implements IProfitModel {

    /**
     * Returns the profit based on the label's preferred placement along the edge.
     * @param candidate the label layout candidate to evaluate
     */
    @Override
    public double getProfit(LabelCandidate candidate) {
        ILabelLayout determinedLabelLayout = candidate.getOwner();
        if (determinedLabelLayout instanceof com.syvoto.yfiles.layout.INodeLabelLayout) {
            return 1;
        }
        // Every owner that is not a node label layout is cast to an edge label layout, so any
        // other label type throws ClassCastException here.
        IEdgeLabelLayout edgeLabelLayout = (IEdgeLabelLayout)determinedLabelLayout;

        byte sliderRatio = (byte)edgeLabelLayout.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
        edgeLabelLayout.getLabelModel();
        double max = 0.5, pos = 0.5;
        // Value 1 maps pos to 0.0, value 2 to 1.0, and every other value to 0.5.
        switch (sliderRatio) {
            case 1:
                pos = 0.0;
                break;
            case 2:
                pos = 1.0;
                break;
            default:
                pos = 0.5;
                break;
        }

        // With max at 0.5, the result is 1 - 2*|pos - 0.5|: 0 for pos 0.0, 1 for pos 0.5 and 0 for
        // pos 1.0.
        return 1 - Math.abs((pos - max) * 2);
    }
}
