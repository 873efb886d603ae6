package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

/**
 * An edge label model that places labels at one of nine positions: near the source, the center or the target of the edge, each above, on or below the edge.
 * The geometry is computed by the model of the older generation,
 * {@link com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel}, for the same position.
 */
public class NinePositionsEdgeLabelModel implements ILabelModel
{
  /**
   * The positions of this model.
   */
  public enum Position
  {
    CENTER_CENTERED
  }

  /**
   * Places the label on the center of the edge.
   */
  public static final ILabelModelParameter CENTER_CENTERED = new NinePositionsEdgeLabelModel().createParameter(Position.CENTER_CENTERED);

  private final com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel geometryModel = new com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel();

  public NinePositionsEdgeLabelModel() {
  }

  /**
   * Creates a parameter that places the label at the given position.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new PositionParameter(this, position);
  }

  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER_CENTERED);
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
    private final NinePositionsEdgeLabelModel model;
    private final Position position;
    /**
     * The parameter of the model of the older generation for the same position.
     */
    final com.syvoto.yfiles.graph.ILabelModelParameter geometryParameter;

    PositionParameter(NinePositionsEdgeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
      this.geometryParameter = model.geometryModel.createParameter(toGeometryPosition(position));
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

    private static com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel.Position toGeometryPosition(Position position) {
      switch (position) {
        case CENTER_CENTERED:
          return com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;
        default:
          throw new IllegalArgumentException(String.valueOf(position));
      }
    }
  }
}
