package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;

/**
 * A node label model that stretches labels across the width of the node, inside its layout.
 */
public class InteriorStretchLabelModel implements ILabelModel
{
  /**
   * The positions a label can take inside the node.
   */
  public enum Position
  {
    NORTH, CENTER
  }

  /**
   * Stretches the label across the vertical center of the node.
   */
  public static final ILabelModelParameter CENTER = new InteriorStretchLabelModel().createParameter(Position.CENTER);

  public InteriorStretchLabelModel() {
  }

  /**
   * Creates a parameter of this model for the given position.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new StretchParameter(this, position);
  }

  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER);
  }

  /**
   * The label keeps its preferred height and takes the width of the node's layout; at NORTH it lies
   * along the top of the layout, at CENTER it is centered vertically.
   */
  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    IRectangle layout = ((INode) label.getOwner()).getLayout();
    double height = label.getPreferredSize().height;
    double top = ((StretchParameter) parameter).position == Position.NORTH
        ? layout.getY() : layout.getY() + (layout.getHeight() - height) * 0.5;
    // The anchor of an upright oriented rectangle is its lower left corner.
    return new OrientedRectangle(layout.getX(), top + height, layout.getWidth(), height);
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

  private static final class StretchParameter implements ILabelModelParameter
  {
    private final InteriorStretchLabelModel model;
    private final Position position;

    StretchParameter(InteriorStretchLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }
}
