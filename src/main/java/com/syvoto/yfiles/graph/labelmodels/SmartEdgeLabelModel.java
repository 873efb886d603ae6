package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.drawing.SliderEdgeLabelModel;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

/**
 * An edge label model that places a label at a ratio along one segment of the edge path, counted
 * from the source or from the target, at a distance of its own beside the edge.
 * The geometry is computed by the slider model of the older generation,
 * {@link SliderEdgeLabelModel}, with the distance of the parameter.
 */
public class SmartEdgeLabelModel implements ILabelModel
{
  public SmartEdgeLabelModel() {
  }

  /**
   * Creates a parameter for the segment with the given index, counted from the source.
   * @param segmentIndex The index of the segment; 0 is the first segment.
   * @param distance The distance of the label from the edge.
   * @param segmentRatio The ratio along the segment where the label sits.
   */
  public ILabelModelParameter createParameterFromSource(int segmentIndex, double distance, double segmentRatio) {
    return new SmartParameter(this, true, segmentIndex, distance, segmentRatio);
  }

  /**
   * Creates a parameter for the segment with the given index, counted from the target.
   * @param segmentIndex The index of the segment; 0 is the last segment.
   * @param distance The distance of the label from the edge.
   * @param segmentRatio The ratio along the segment where the label sits, seen from the target.
   */
  public ILabelModelParameter createParameterFromTarget(int segmentIndex, double distance, double segmentRatio) {
    return new SmartParameter(this, false, segmentIndex, distance, segmentRatio);
  }

  /**
   * Places the label on the middle of the first segment.
   */
  public ILabelModelParameter createDefaultParameter() {
    return createParameterFromSource(0, 0, 0.5);
  }

  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    SmartParameter smartParameter = (SmartParameter) parameter;
    return smartParameter.geometryModel.getGeometry(smartParameter.geometryParameter, label);
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * This model offers no services.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  private static final class SmartParameter implements ILabelModelParameter
  {
    private final SmartEdgeLabelModel model;
    /**
     * A slider model with the distance of this parameter, and its parameter for the same segment
     * and ratio.
     */
    final SliderEdgeLabelModel geometryModel;
    final com.syvoto.yfiles.graph.ILabelModelParameter geometryParameter;

    SmartParameter(SmartEdgeLabelModel model, boolean fromSource, int segmentIndex, double distance, double segmentRatio) {
      this.model = model;
      this.geometryModel = new SliderEdgeLabelModel(distance, 0, true);
      this.geometryParameter = fromSource
          ? geometryModel.createParameterFromSource(segmentIndex, segmentRatio)
          : geometryModel.createParameterFromTarget(segmentIndex, segmentRatio);
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return label.getOwner() instanceof IEdge;
    }
  }
}
