/*
 * Edge label layout that keeps its box, model, parameter and preferred placement in fields. A model
 * of the older generation only is kept behind an adapter, so the label answers with a model of
 * both generations.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

public class EdgeLabelLayoutImpl extends LabelLayoutImpl implements IEdgeLabelLayout {
  private IEdgeLabelLayoutModel labelModel;
  private PreferredPlacementDescriptor preferredPlacementDescriptor =
      PreferredPlacementDescriptor.newSharedInstance(LabelPlacements.ANYWHERE);

  public IEdgeLabelLayoutModel getLabelModel() {
    return labelModel;
  }

  public void setEdgeLabelModel(IEdgeLabelModel labelModel) {
    this.labelModel = labelModel == null || labelModel instanceof IEdgeLabelLayoutModel
        ? (IEdgeLabelLayoutModel) labelModel : new ModelAdapter(labelModel);
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.preferredPlacementDescriptor = descriptor;
  }

  /**
   * Hands every call on to the wrapped model.
   */
  private static final class ModelAdapter implements IEdgeLabelLayoutModel {
    private final IEdgeLabelModel model;

    ModelAdapter(IEdgeLabelModel model) {
      this.model = model;
    }

    public Object getDefaultParameter() {
      return model.getDefaultParameter();
    }

    public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout,
        INodeLayout sourceNode, INodeLayout targetNode, Object parameter) {
      return model.getLabelPlacement(labelSize, edgeLayout, sourceNode, targetNode, parameter);
    }

    public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout,
        INodeLayout sourceNode, INodeLayout targetNode) {
      return model.getLabelCandidates(label, edgeLayout, sourceNode, targetNode);
    }

    public Object createModelParameter(YOrientedRectangle labelBox, IEdgeLayout edgeLayout,
        INodeLayout sourceNode, INodeLayout targetNode) {
      return model.createModelParameter(labelBox, edgeLayout, sourceNode, targetNode);
    }
  }
}
