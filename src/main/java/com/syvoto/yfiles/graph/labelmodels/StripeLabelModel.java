package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

/**
 * A label model for the labels of table stripes (rows and columns), which places them in the header at one side of the stripe.
 * The geometry is computed by the model of the older generation,
 * {@link com.syvoto.yfiles.drawing.StripeLabelModel}, for the same position.
 */
public class StripeLabelModel implements ILabelModel
{
  /**
   * The positions of this model.
   */
  public enum Position
  {
    NORTH
  }

  /**
   * Places the label in the header at the north side of the stripe.
   */
  public static final ILabelModelParameter NORTH = new StripeLabelModel().createParameter(Position.NORTH);

  private final com.syvoto.yfiles.drawing.StripeLabelModel geometryModel = new com.syvoto.yfiles.drawing.StripeLabelModel();

  public StripeLabelModel() {
  }

  /**
   * Creates a parameter that places the label at the given position.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new PositionParameter(this, position);
  }

  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.NORTH);
  }

  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    return geometryModel.getGeometry(((PositionParameter) parameter).geometryParameter, label);
  }

  /**
   * Passes on the context that the model of the older generation gives for the label.
   */
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    final com.syvoto.util.ILookup context = geometryModel.getContext(label, ((PositionParameter) parameter).geometryParameter);
    return new ILookup() {
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        return context.lookup(type);
      }
    };
  }

  /**
   * This model offers no services.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  private static final class PositionParameter implements ILabelModelParameter
  {
    private final StripeLabelModel model;
    private final Position position;
    /**
     * The parameter of the model of the older generation for the same position.
     */
    final com.syvoto.yfiles.graph.ILabelModelParameter geometryParameter;

    PositionParameter(StripeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
      this.geometryParameter = model.geometryModel.createParameter(com.syvoto.yfiles.drawing.StripeLabelModel.Position.valueOf(position.name()));
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return geometryParameter.supports(label);
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }
}
