package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.ExteriorLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel} that can place labels outside the bounds of the node.
 * <p>
 * The implementation is similar to the {@link com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel} but
 * constrained to the exterior. The {@link #getInsets() insets} define the distance of the label to the node bounds.
 * </p>
 */
@GraphML(name = "ExteriorLabelModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class ExteriorLabelModel implements ILabelModel, ILabelModelParameterProvider
{

//////////////////////////////////////////////////////////////////////////
// Instance variables
//////////////////////////////////////////////////////////////////////////

  private FreeNodeLabelModel.FreeNodeLabelLayout freeNodeLayout;


//////////////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////////////

  public ExteriorLabelModel()
  {
    // One shared layout object is reused by every getGeometry call on this model, so getGeometry
    // overwrites its values each time and is not safe to call from several threads on the same
    // model at once.
    freeNodeLayout = new FreeNodeLabelModel.FreeNodeLabelLayout(new FreeNodeLabelModel(), 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

//////////////////////////////////////////////////////////////////////////
// Model properties
//////////////////////////////////////////////////////////////////////////

  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="North")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter NORTH;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="East")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter EAST;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="South")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter SOUTH;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="SouthEast")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter SOUTH_EAST;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="SouthWest")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter SOUTH_WEST;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="West")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter WEST;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="NorthEast")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter NORTH_EAST;
  /**
   * A parameter of a static ExteriorLabelModel instance which cannot be changed.
   */
  @GraphML(name="NorthWest")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ILabelModelParameter NORTH_WEST;
  static {
    // All eight static parameters share one unmodifiable model, so their insets stay at zero and
    // any attempt to change them throws instead of moving every label that uses these constants.
    UnmodifiableExteriorLabelModel mOM = new UnmodifiableExteriorLabelModel();
    NORTH = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.NORTH);
    EAST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.EAST);
    SOUTH = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.SOUTH);
    WEST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.WEST);
    NORTH_EAST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.NORTH_EAST);
    NORTH_WEST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.NORTH_WEST);
    SOUTH_EAST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.SOUTH_EAST);
    SOUTH_WEST = new ExteriorLabelModelParameter(mOM, ExteriorLabelModel.Position.SOUTH_WEST);
  }

  /**
   * The distance of the label to the node bounds.
   * <p>
   * The node bounds will be enlarged by the given insets, i.e. a label which is placed to the northwest
   * of the node will be translated by the negative values of the insets.
   * </p>
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public InsetsD getInsets()
  {
    return insets;
  }

  /**
   * The distance of the label to the node bounds.
   * <p>
   * The node bounds will be enlarged by the given insets, i.e. a label which is placed to the northwest
   * of the node will be translated by the negative values of the insets.
   * </p>
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setInsets(InsetsD value)
  {
    insets = value;
  }

  private InsetsD insets = new InsetsD();


//////////////////////////////////////////////////////////////////////////
// ILabelModel implementation
//////////////////////////////////////////////////////////////////////////

  /**
   * Calculates the new geometry of the label depending on the label and label model parameter.
   * @param label the label that is layouted.
   * @param parameter the parameter to use during the layout.
   * @return New geometry of the label depending on the label and label model parameter.
   */
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter)
  {
    // Only parameters created by this class are accepted; any other parameter type fails here with
    // a ClassCastException.
    ExteriorLabelModel.ExteriorLabelModelParameter modelParameter = (ExteriorLabelModel.ExteriorLabelModelParameter) parameter;
    // Each case anchors a point of the node ratio box to the matching point of the label box, so
    // the label touches the node border from outside; the insets then push it further out. For
    // NORTH, the node's top centre (0.5, 0) meets the label's bottom centre (0.5, 1), shifted up
    // by insets.top.
    switch (modelParameter.position) {
      case NORTH:
        freeNodeLayout.setValues(0.5d, 0d, 0d, -insets.top, 0.5d, 1d, 0, 0, 0d);
        break;
      case EAST:
        freeNodeLayout.setValues(1d, 0.5d, insets.right, 0d, 0d, 0.5d, 0, 0, 0d);
        break;
      case SOUTH:
        freeNodeLayout.setValues(0.5d, 1d, 0d, insets.bottom, 0.5d, 0d, 0, 0, 0d);
        break;
      case WEST:
        freeNodeLayout.setValues(0d, 0.5d, -insets.left, 0d, 1d, 0.5d, 0, 0, 0d);
        break;
      case NORTH_EAST:
        freeNodeLayout.setValues(1d, 0d, insets.right, -insets.top, 0d, 1d, 0, 0, 0d);
        break;
      case SOUTH_EAST:
        freeNodeLayout.setValues(1d, 1d, insets.right, insets.bottom, 0d, 0d, 0, 0, 0d);
        break;
      case NORTH_WEST:
        freeNodeLayout.setValues(0d, 0d, -insets.left, -insets.top, 1d, 1d, 0, 0, 0d);
        break;
      case SOUTH_WEST:
        freeNodeLayout.setValues(0d, 1d, -insets.left, insets.bottom, 1d, 0d, 0, 0, 0d);
        break;
      // Every enum constant is handled above; an unknown value would leave the previous call's
      // values in place.
      default:
        break;
    }
    // The result depends only on the values set just above, since the shared layout carries no
    // other state between calls.
    return freeNodeLayout.getModel().getGeometry(label, freeNodeLayout);
  }

  public ILabelModelParameter createDefaultParameter()
  {
    // Unlike the constant NORTH, this parameter belongs to this instance, so it follows this
    // model's insets.
    return new ExteriorLabelModelParameter(this, ExteriorLabelModel.Position.NORTH);
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter)
  {
    // Only parameters owned by this model get the external candidate context; a parameter of
    // another model gets the empty lookup.
    return parameter.getModel() == this ? LabelCandidateDescriptor.EXTERNAL_CONTEXT : ILookup.EMPTY;
  }

//////////////////////////////////////////////////////////////////////////
// ILabelModelParameterProvider and ILabelModelParameterProvider implementation
//////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new instance of a {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter} that can be used to configure the
   * {@link com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel} for a label.
   */
  public ILabelModelParameter createParameter(ExteriorLabelModel.Position position)
  {
    return new ExteriorLabelModelParameter(this, position);
  }

  /**
   * Returns an instance of ILabelModelParameterProvider if the given
   * <code>type</code> is instance of ILabelModelParameterProvider.class
   */
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Identity comparison means only these exact interface classes are answered; subtypes and
    // supertypes get null.
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    } else if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    } else if(type == ILabelCandidateDescriptorProvider.class) {
      return (TLookup) ConstantLabelCandidateDescriptorProvider.EXTERNAL_DESCRIPTOR_PROVIDER;
    }
    return null;
  }

  public IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model)
  {
    // Throws ClassCastException when model is not an ExteriorLabelModel; the candidates are built
    // from that model so they use its insets.
    ExteriorLabelModel exteriorLabelModel = (ExteriorLabelModel) model;

    // Candidates are listed north row, south row, then east and west; consumers that prefer
    // earlier candidates will favour the north side.
    List<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.NORTH));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.NORTH_EAST));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.NORTH_WEST));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.SOUTH));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.SOUTH_EAST));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.SOUTH_WEST));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.EAST));
    list.add(exteriorLabelModel.createParameter(ExteriorLabelModel.Position.WEST));

    return Bridge.wrapIterable(list);
  }

//////////////////////////////////////////////////////////////////////////
// Internal parameter class implementation
//////////////////////////////////////////////////////////////////////////

  /**
   * The internal ILabelModelParameter implementation procduced by the {@link com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel}.
   */
  @GraphML(singletonContainers = ExteriorLabelModel.class)
  private static class ExteriorLabelModelParameter implements ILabelModelParameter, IMarkupExtensionConverter
  {
    private final ExteriorLabelModel owner;
    final ExteriorLabelModel.Position position;

    /**
     * Creates a new instance.
     * @param owner the model that is the owner of this parameter
     * @param position position of the label related to the node that owns the label.
     * @see ExteriorLabelModel#getGeometry(ILabel, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter)
     */
    public ExteriorLabelModelParameter(ExteriorLabelModel owner, ExteriorLabelModel.Position position)
    {
      this.owner = owner;
      this.position = position;
    }

    /**
     * The ILabelModel this parameter belongs to
     */
    public final ILabelModel getModel()
    {
      return owner;
    }

    /**
     * Determines whether this <see cref="ILabelModelParameter"/> can be used
     * with the given label.
     * <p/>
     * This implementation is delegating the call to the underlying
     * <see cref="FreeNodeLabelModel"/> parameter.
     */
    public final boolean supports(ILabel label)
    {
      // Support is decided by the owner's shared free node layout, not by this parameter's
      // position.
      return owner.freeNodeLayout.supports(label);
    }

    public final ExteriorLabelModelParameter clone()
    {
      // The parameter is immutable, so returning the same instance is enough for clone.
      return this;
    }

    @Override
    public String toString()
    {
      return position.toString();
    }

    public final boolean canConvert(IWriteContext context, Object value)
    {
      return true;
    }

    public final MarkupExtension convert(IWriteContext context, Object value)
    {
      // The owning model is written along with the position so reading it back restores the same
      // model and insets.
      return new ExteriorLabelModelParameterExtension(position, owner);
    }
  }

//////////////////////////////////////////////////////////////////////////
// Internal implementation utils
//////////////////////////////////////////////////////////////////////////

  /**
   * The position of the label in terms of the node local bounds.
   * @see ExteriorLabelModel#createParameter(ExteriorLabelModel.Position)
   */
  @GraphML(name = "ExteriorLabelModelPosition")
  @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
  public enum Position
  {
    /**
     * The label is centered but above the upper border.
     */
    @GraphML(name = "North")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    NORTH(0),

    /**
     * The label is centered but right of the east border.
     */
    @GraphML(name = "East")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    EAST(1),

    /**
     * The label is centered but below the lower border.
     */
    @GraphML(name = "South")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    SOUTH(2),

    /**
     * The label is centered but left of the west border.
     */
    @GraphML(name = "West")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    WEST(3),

    /**
     * The label is located above the north east corner.
     */
    @GraphML(name = "NorthEast")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    NORTH_EAST(4),

    /**
     * The label is located below the south east corner.
     */
    @GraphML(name = "SouthEast")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    SOUTH_EAST(5),

    /**
     * The label is located above the north west corner.
     */
    @GraphML(name = "NorthWest")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    NORTH_WEST(6),

    /**
     * The label is located below the south west corner.
     */
    @GraphML(name = "SouthWest")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    SOUTH_WEST(7);

    private final int code;

    /**
     * The code is kept apart from the ordinal so the serialized values stay fixed even if the
     * declaration order changes.
     */
    Position(int code)
    {
      this.code = code;
    }

    public int value()
    {
      return code;
    }

    /**
     * Converts an integer value to the corresponding enum value;
     * @param value the integer value to convert. Must be a valid ordinal in this enum.
     * @return The corresponding enum value.
     * @throws IllegalArgumentException if the given integer does not have a corresponding enum value.
     */
    public static final Position fromOrdinal(int value)
    {
      // Linear scan over the eight values; the argument is matched against the stored code, not
      // the ordinal.
      for (Position position : Position.values()) {
        if (value == position.code)
          return position;
      }
      throw new IllegalArgumentException("Enum has no value " + value);
    }
  }

  private static class UnmodifiableExteriorLabelModel extends ExteriorLabelModel
  {
    public InsetsD getInsets() {
      return super.getInsets();
    }

    public void setInsets(InsetsD value) {
      // Setting insets on the shared static model throws, because every static parameter depends
      // on it.
      throw new IllegalStateException("Cannot change the state of a static model!");
    }

    public ILabelModelParameter createDefaultParameter() {
      return NORTH;
    }

    public ILabelModelParameter createParameter(ExteriorLabelModel.Position position) {
      // The shared constants are returned rather than new objects, so equal positions on the
      // static model give identical parameters.
      switch (position) {
      case NORTH:
        return NORTH;
      case EAST:
        return EAST;
      case SOUTH:
        return SOUTH;
      case WEST:
        return WEST;
      case NORTH_EAST:
        return NORTH_EAST;
      case SOUTH_EAST:
        return SOUTH_EAST;
      case NORTH_WEST:
        return NORTH_WEST;
      case SOUTH_WEST:
        return SOUTH_WEST;
      default:
        break;
      }
      // Only reached for a value outside the switch, which falls back to NORTH.
      return NORTH;
    }
  }
}
