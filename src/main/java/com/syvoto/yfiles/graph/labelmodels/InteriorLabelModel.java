package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;

/**
 * A label model that places labels inside the bounds of a node, at one of its sides, one of its
 * corners or its center.
 */
public class InteriorLabelModel implements ILabelModel, ILabelModelParameterProvider
{
  /**
   * When set, the searches over the constants of this package's enumerations stop after their first
   * candidate.
   */
  public static boolean shortCircuit;

  /**
   * The spots inside the node where this model places labels.
   */
  public enum Position
  {
    NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, CENTER
  }

  private static final InteriorLabelModel SHARED = new InteriorLabelModel();

  /**
   * Places the label at the north west corner of the node.
   */
  public static final ILabelModelParameter NORTH_WEST = SHARED.createParameter(Position.NORTH_WEST);

  /**
   * Places the label at the center of the node.
   */
  public static final ILabelModelParameter CENTER = SHARED.createParameter(Position.CENTER);

  public InteriorLabelModel() {
  }

  /**
   * Creates a parameter that places the label at the given position.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new InteriorParameter(this, position);
  }

  /**
   * Places the label at the center of the node.
   */
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER);
  }

  /**
   * Places the label with its preferred size at the position of the parameter inside the layout of
   * the node that owns the label.
   */
  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    Position position = ((InteriorParameter) parameter).position;
    IRectangle layout = ((INode) label.getOwner()).getLayout();
    SizeD size = label.getPreferredSize();
    // Column and row of the spot: 0 at the left/top side, 0.5 in the middle, 1 at the right/bottom.
    double column;
    double row;
    switch (position) {
      case NORTH_WEST: column = 0; row = 0; break;
      case NORTH: column = 0.5; row = 0; break;
      case NORTH_EAST: column = 1; row = 0; break;
      case WEST: column = 0; row = 0.5; break;
      case EAST: column = 1; row = 0.5; break;
      case SOUTH_WEST: column = 0; row = 1; break;
      case SOUTH: column = 0.5; row = 1; break;
      case SOUTH_EAST: column = 1; row = 1; break;
      default: column = 0.5; row = 0.5; break;
    }
    double x = layout.getX() + (layout.getWidth() - size.width) * column;
    double y = layout.getY() + (layout.getHeight() - size.height) * row;
    // The anchor of an upright oriented rectangle is its lower left corner.
    return new OrientedRectangle(x, y + size.height, size.width, size.height);
  }

  /**
   * Interior candidates may overlap their node.
   */
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_CONTEXT : ILookup.EMPTY;
  }

  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelCandidateDescriptorProvider.class) {
      return (TLookup) ConstantLabelCandidateDescriptorProvider.INTERNAL_DESCRIPTOR_PROVIDER;
    }
    return null;
  }

  /**
   * Returns one parameter of the given model for each {@link Position}.
   */
  public IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    InteriorLabelModel interiorModel = (InteriorLabelModel) model;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    for (Position position : Position.values()) {
      list.add(interiorModel.createParameter(position));
    }
    return new ListEnumerable<ILabelModelParameter>(list);
  }

  private static final class InteriorParameter implements ILabelModelParameter
  {
    private final InteriorLabelModel model;
    private final Position position;

    InteriorParameter(InteriorLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }
  }
}
