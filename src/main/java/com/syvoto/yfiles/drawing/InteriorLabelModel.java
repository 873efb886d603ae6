/*
 * Places node labels at one of nine fixed spots inside the node by turning each Position into nine
 * values for an internal FreeNodeLabelModel parameter and asking that model for the geometry.
 * Parameters are immutable InteriorLabelParameter objects that hold their owning model and
 * position. getGeometry reads the owner's insets on every call, so changing the insets moves
 * labels that already use its parameters. Through lookup the model hands out two stateless
 * providers; each walks a node's labels, keeps those whose model is an InteriorLabelModel, and
 * asks that label's own model for the insets or minimum size it needs. A static initializer builds
 * one shared instance whose insets cannot be set and whose createParameter returns the nine static
 * parameters.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Size;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ConstantLabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LabelCandidateDescriptor;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.input.ISizeConstraintProvider;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.InteriorLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * A label model that places labels inside the bounds of a node, at one of its sides, one of its corners or its center.
 * <p>
 * The model also provides an {@link IInsetsProvider} and an {@link ISizeConstraintProvider} that reserve room for
 * labels placed with this model.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class InteriorLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * A label model parameter for label placement at the north side of the item's bounds.
   */
  @GraphML(name = "North")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH;

  /**
   * A label model parameter for label placement at the east side of the item's bounds.
   */
  @GraphML(name = "East")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter EAST;

  /**
   * A label model parameter for label placement at the south side of the item's bounds.
   */
  @GraphML(name = "South")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH;

  /**
   * A label model parameter for label placement at the south east corner of the item's bounds.
   */
  @GraphML(name = "SouthEast")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH_EAST;

  /**
   * A label model parameter for label placement at the south west corner of the item's bounds.
   */
  @GraphML(name = "SouthWest")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH_WEST;

  /**
   * A label model parameter for label placement at the west side of the item's bounds.
   */
  @GraphML(name = "West")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter WEST;

  /**
   * A label model parameter for label placement at the north east corner of the item's bounds.
   */
  @GraphML(name = "NorthEast")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH_EAST;

  /**
   * A label model parameter for label placement at the north west corner of the item's bounds.
   */
  @GraphML(name = "NorthWest")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH_WEST;

  /**
   * A label model parameter for label placement at the middle of the item's bounds.
   */
  @GraphML(name = "Center")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter CENTER;

  /**
   * Internal parameter of a {@link FreeNodeLabelModel} that is used to compute the label geometry.
   */
  private FreeNodeLabelModel.RatioAnchoredLabelParameter freeModel;

  /**
   * Used as the distance kept from the matching node sides in getGeometry, and added to the label
   * size in getNodeInsets and getMinimumNodeSize.
   */
  private InsetsD insets;

  /**
   * Instantiates a new instance of {@link InteriorLabelModel}.
   */
  public InteriorLabelModel() {
    insets = new InsetsD();
    // Built once per model with nine zero values, then reused by every getGeometry and supports
    // call instead of being created per label.
    freeModel = new FreeNodeLabelModel.RatioAnchoredLabelParameter(new FreeNodeLabelModel(), 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  /**
   * Gets the insets of the node label model.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public InsetsD getInsets() {
    // Hands out a clone rather than the field itself, so callers work on their own object.
    return insets.clone();
  }

  /**
   * Sets the insets of the node label model.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setInsets(InsetsD value) {
    // Stores a clone of the argument; a null value throws NullPointerException here.
    this.insets = value.clone();
  }

  /**
   * Calculates the geometry of the label by anchoring it at the ratios and offsets that belong to the position of the
   * parameter, taking the insets of this model into account.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter modelParameter,
                                        ILabel label) {
    // A parameter of any other class throws ClassCastException here; a null position throws
    // NullPointerException at the switch.
    InteriorLabelParameter ilmp = (InteriorLabelParameter) modelParameter;

    // In every case the first two values equal the fifth and sixth and are 0, 0.5 or 1 by column
    // and row; left and top insets go in positive, right and bottom negated. For example,
    // NORTH_EAST with right inset 4 and top inset 3 passes 1, 0, -4, 3, 1, 0 and three zeros.
    switch (ilmp.position) {
      case NORTH:
        freeModel.initialize(0.5D, 0D, 0D, insets.top, 0.5D, 0D, 0D, 0D, 0D);
        break;
      case NORTH_EAST:
        freeModel.initialize(1D, 0D, -insets.right, insets.top, 1D, 0D, 0D, 0D, 0D);
        break;
      case NORTH_WEST:
        freeModel.initialize(0D, 0D, insets.left, insets.top, 0D, 0D, 0D, 0D, 0D);
        break;
      case EAST:
        freeModel.initialize(1D, 0.5D, -insets.right, 0D, 1D, 0.5D, 0D, 0D, 0D);
        break;
      case SOUTH:
        freeModel.initialize(0.5D, 1D, 0D, -insets.bottom, 0.5D, 1D, 0D, 0D, 0D);
        break;
      case SOUTH_EAST:
        freeModel.initialize(1D, 1D, -insets.right, -insets.bottom, 1D, 1D, 0D, 0D, 0D);
        break;
      case SOUTH_WEST:
        freeModel.initialize(0D, 1D, insets.left, -insets.bottom, 0D, 1D, 0D, 0D, 0D);
        break;
      case WEST:
        freeModel.initialize(0D, 0.5D, insets.left, 0D, 0D, 0.5D, 0D, 0D, 0D);
        break;
      case CENTER:
        freeModel.initialize(0.5D, 0.5D, 0D, 0D, 0.5D, 0.5D, 0D, 0D, 0D);
        break;
    }

    // The result comes from the free model's own getGeometry, given the parameter that was
    // configured just above.
    return freeModel.getModel().getGeometry(freeModel, label);
  }

  /**
   * Creates the default parameter for the {@link InteriorLabelModel} which places labels in the middle
   * of the item's bounds.
   */
  @Override
  public ILabelModelParameter createDefaultParameter() {
    // Returns a new object on every call; the shared instance overrides this to return a static
    // parameter.
    return new InteriorLabelParameter(this, Position.CENTER);
  }

  /**
   * Returns the internal candidate descriptor lookup for parameters of this model and an empty lookup otherwise.
   */
  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    // Compares references, so a parameter from a different InteriorLabelModel instance gets the
    // empty lookup even though it has the same type.
    if (parameter.getModel() == this) {
      return LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP;
    }
    return Lookups.EMPTY;
  }

  /**
   * Creates a parameter instance that places the label at the specified position without any offsets.
   *
   * @param position The position of the label inside the labeled item.
   */
  public ILabelModelParameter createParameter(Position position) {
    // Creates a new object on every call, so two parameters with the same position are different
    // references.
    return new InteriorLabelParameter(this, position);
  }

  /**
   * Provides this model as {@link ILabelModelParameterProvider}, as well as the {@link ILabelModelParameterFinder},
   * {@link IInsetsProvider}, {@link ISizeConstraintProvider} and {@link ILabelCandidateDescriptorProvider} used with it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Uses == on the class objects, so only these exact interfaces match; any other type,
    // including a subtype, gets null.
    if (type == ILabelModelParameterProvider.class) {
      return(TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return(TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    if (type == IInsetsProvider.class) {
      return(TLookup) NodeInsetsProvider.instance;
    }
    if (type == ISizeConstraintProvider.class) {
      return(TLookup) NodeSizeConstraintProvider.instance;
    }
    if (type == ILabelCandidateDescriptorProvider.class) {
      return(TLookup) ConstantLabelCandidateDescriptorProvider.INTERNAL_DESCRIPTOR_PROVIDER;
    }
    return null;
  }

  /**
   * Determines the insets needed in order to place <code>label</code> at <code>parameter</code>.
   *
   * <p>
   * Subclasses may override this method to implement special scenarios. The most prominent use of this method is the
   * context's {@link IInsetsProvider}.
   * </p>
   */
  public InsetsD getNodeInsets(ILabel label, ILabelModelParameter parameter) {
    // Kept for CENTER and for parameters that are not InteriorLabelParameter, which need no
    // insets.
    InsetsD result = InsetsD.getEmpty();
    if (parameter instanceof InteriorLabelParameter) {
      InteriorLabelParameter ilmp = parameter instanceof InteriorLabelParameter ? ((InteriorLabelParameter) (parameter)) : null;
      double labelHeight = label.getPreferredSize().height;
      double labelWidth = label.getPreferredSize().width;
      // Only one side ever becomes nonzero, and the corners reserve height on the top or bottom,
      // not width. For example, a SOUTH_EAST label of 40 by 20 with bottom inset 5 gives bottom 25
      // and zero elsewhere.
      switch (ilmp.position) {
        case NORTH:
        case NORTH_WEST:
        case NORTH_EAST:
          return InsetsD.fromLTRB(0, labelHeight + insets.top, 0, 0);
        case EAST:
          return InsetsD.fromLTRB(0, 0, labelWidth + insets.right, 0);
        case SOUTH_WEST:
        case SOUTH:
        case SOUTH_EAST:
          return InsetsD.fromLTRB(0, 0, 0, labelHeight + insets.bottom);
        case WEST:
          return InsetsD.fromLTRB(labelWidth + insets.left, 0, 0, 0);
      }
    }
    return result;
  }

  /**
   * Determines the minimum size a node must have in order to be able to place <code>label</code> at <code>parameter</code>.
   *
   * Subclasses may override this method to implement special scenarios. The most prominent use of this method is the context's
   * ISizeConstraintProvider.
   */
  public SizeD getMinimumNodeSize(ILabel label, ILabelModelParameter parameter) {
    if (parameter instanceof InteriorLabelParameter) {
      SizeD preferredSize = label.getPreferredSize();
      // Every interior position, CENTER included, needs the whole label plus both insets on each
      // axis. For example, a 40 by 20 label with all insets 5 needs a node of at least 50 by 30.
      return new SizeD(preferredSize.width + insets.left + insets.right, preferredSize.height + insets.top + insets.bottom);
    }

    return SizeD.getZero();
  }

  /**
   * Returns one parameter of the given model for each {@link Position}.
   */
  @Override
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // Casts the model argument rather than using this, so the list belongs to that model. For the
    // shared instance its createParameter returns the static parameters, and a model of another
    // class throws ClassCastException.
    InteriorLabelModel ilm = (InteriorLabelModel) model;
    ArrayList<ILabelModelParameter> list = new ArrayList<>();
    // Order of the list: the three north spots, the three south spots, then EAST, WEST and CENTER.
    list.add(ilm.createParameter(Position.NORTH));
    list.add(ilm.createParameter(Position.NORTH_EAST));
    list.add(ilm.createParameter(Position.NORTH_WEST));
    list.add(ilm.createParameter(Position.SOUTH));
    list.add(ilm.createParameter(Position.SOUTH_EAST));
    list.add(ilm.createParameter(Position.SOUTH_WEST));
    list.add(ilm.createParameter(Position.EAST));
    list.add(ilm.createParameter(Position.WEST));
    list.add(ilm.createParameter(Position.CENTER));
    return list;
  }

  /**
   * Enlarges the insets of a node by the insets that its interior labels need.
   */
  private static class NodeInsetsProvider implements IInsetsProvider<INode> {
    /**
     * Stateless single instance, returned by every model's lookup for IInsetsProvider.
     */
    static final IInsetsProvider<INode> instance = new NodeInsetsProvider();

    @Override
    public final InsetsD getInsets(INode node) {
      InsetsD insets = InsetsD.getEmpty();
      // Labels whose parameter model is not an InteriorLabelModel are skipped, and a node without
      // such labels gets empty insets.
      for (ILabel label : node.getLabels()) {
        ILabelModel parameterModel;
        InteriorLabelModel item = (parameterModel = label.getLabelModelParameter().getModel()) instanceof InteriorLabelModel ? ((InteriorLabelModel) parameterModel) : null;
        if (item != null) {
          // Asks the label's own model, not the one whose lookup supplied this provider, so labels
          // from models with different insets each add their own needs.
          insets = insets.getEnlarged(item.getNodeInsets(label, label.getLabelModelParameter()));
        }
      }

      return insets;
    }
  }

  /**
   * Computes the minimum node size from the minimum sizes needed by its interior labels.
   */
  private static class NodeSizeConstraintProvider implements ISizeConstraintProvider<INode> {
    /**
     * Stateless single instance, returned by every model's lookup for ISizeConstraintProvider.
     */
    static final ISizeConstraintProvider<INode> instance = new NodeSizeConstraintProvider();

    @Override
    public final SizeD getMinimumSize(INode node) {
      // Starts at -1 so that the first real width and height, never below zero, replace it through
      // Math.max. For example, labels needing 50 by 30 and 70 by 20 give 70 by 30.
      Size result = new Size(-1D, -1D);
      for (ILabel label : node.getLabels()) {
        ILabelModel parameterModel;
        InteriorLabelModel item = (parameterModel = label.getLabelModelParameter().getModel()) instanceof InteriorLabelModel ? ((InteriorLabelModel) parameterModel) : null;
        if (item != null) {
          SizeD size = item.getMinimumNodeSize(label, label.getLabelModelParameter());
          result.setWidth(Math.max(result.getWidth(), size.width));
          result.setHeight(Math.max(result.getHeight(), size.height));
        }
      }

      // A node without interior labels keeps the starting -1 in both dimensions.
      return SizeD.convertFrom(result);
    }

    @Override
    public final SizeD getMaximumSize(INode node) {
      // Interior labels set no upper limit on the node size.
      return SizeD.getInfinite();
    }

    @Override
    public final RectD getMinimumEnclosedArea(INode node) {
      // Interior labels require no particular area to stay inside the node.
      return RectD.getEmpty();
    }
  }

  /**
   * Parameter that places a label at one of the fixed {@link Position}s of its owning model.
   */
  @TypeConverter(GenericConverter.class)
  @SingletonSerialization(InteriorLabelModel.class)
  static class InteriorLabelParameter implements ILabelModelParameter, IMarkupExtensionFactory {
    /**
     * Both fields are final, so a parameter never changes after it is built.
     */
    private final InteriorLabelModel owner;
    final public Position position;

    /**
     * Initializes a new instance of {@link InteriorLabelParameter}.
     *
     * @param owner The model this parameter belongs to.
     * @param position The position of the label inside its owner.
     */
    public InteriorLabelParameter(InteriorLabelModel owner, Position position) {
      this.owner = owner;
      this.position = position;
    }

    @Override
    public final ILabelModel getModel() {
      return owner;
    }

    /**
     * Delegates to the internal free node label model parameter of the owning model.
     */
    @Override
    public final boolean supports(ILabel label) {
      // Does not depend on the position; every parameter of one model gives the same answer for a
      // label.
      return owner.freeModel.supports(label);
    }

    @Override
    public final InteriorLabelParameter clone() {
      // Returns this, since the final fields leave nothing that a copy could change independently.
      return this;
    }

    /**
     * Returns the name of the position.
     */
    @Override
    public String toString() {
      return position.toString();
    }

    @Override
    final public MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // The extension gets the position and the owning model.
      return new InteriorLabelModelParameterExtension(position, owner);
    }
  }


  /**
   * Describes position of label relative to the labeled node.
   */
  public static enum Position {
    /**
     * The label is placed close to the top edge of the node.
     */
    @GraphML(name = "North")
    NORTH(0),
    /**
     * The label is placed close to the right edge of the node.
     */
    @GraphML(name = "East")
    EAST(1),
    /**
     * The label is placed close to the bottom edge of the node.
     */
    @GraphML(name = "South")
    SOUTH(2),
    /**
     * The label is placed close to the left edge of the node.
     */
    @GraphML(name = "West")
    WEST(3),
    /**
     * The label is placed in the top right corner of the node.
     */
    @GraphML(name = "NorthEast")
    NORTH_EAST(4),
    /**
     * The label is placed in the bottom right corner of the node.
     */
    @GraphML(name = "SouthEast")
    SOUTH_EAST(5),
    /**
     * The label is placed in the top left corner of the node.
     */
    @GraphML(name = "NorthWest")
    NORTH_WEST(6),
    /**
     * The label is placed in the bottom left corner of the node.
     */
    @GraphML(name = "SouthWest")
    SOUTH_WEST(7),
    /**
     * The labels is placed at the center of the node.
     */
    @GraphML(name = "Center")
    CENTER(8);
    /**
     * Equals the declaration index, 0 for NORTH up to 8 for CENTER; fromOrdinal maps it back.
     */
    public final int value;

    Position(int value) {
      this.value = value;
    }

    public int value() {
      return this.value;
    }

    public static final Position fromOrdinal(int n) {
      // Searches the constants in order for a matching value. For example, 4 returns NORTH_EAST,
      // and any number outside 0 to 8 throws IllegalArgumentException.
      for (Position p : Position.values()) {
        if (n == p.value) {
          return p;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + n);
    }
  }

  /**
   * The shared static instance, whose insets cannot be changed and which hands out the static parameters.
   */
  private static class SharedInstanceModel extends InteriorLabelModel {
    @Override
    public InsetsD getInsets() {
      // Clones the clone already returned by the base getter.
      return super.getInsets().clone();
    }

    @Override
    public void setInsets(InsetsD value) {
      // Throws for any argument, so the insets of the shared instance, and thereby the geometry of
      // the static parameters, stay fixed.
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }

    @Override
    public ILabelModelParameter createDefaultParameter() {
      // The shared instance defaults to the static CENTER parameter, like the base model's CENTER.
      return CENTER;
    }

    @Override
    public ILabelModelParameter createParameter(InteriorLabelModel.Position position) {
      // Returns the static parameters, so repeated calls give the same references; a null position
      // throws NullPointerException at the switch.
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
        case CENTER:
          return CENTER;
      }
      // All nine current constants return above, so this is reached only by a constant without a
      // case.
      return NORTH;
    }
  }

  /**
   * The shared static instance of this model.
   */
  @Deprecated
  @Internal
  public static final InteriorLabelModel INSTANCE;

  // The static parameters all belong to the shared instance.
  static {
    // The shared instance is created first because each static parameter is built with it as its
    // owner.
    SharedInstanceModel sharedInstance = new SharedInstanceModel();
    INSTANCE = sharedInstance;
    NORTH = new InteriorLabelParameter(sharedInstance, Position.NORTH);
    NORTH_EAST = new InteriorLabelParameter(sharedInstance, Position.NORTH_EAST);
    NORTH_WEST = new InteriorLabelParameter(sharedInstance, Position.NORTH_WEST);
    EAST = new InteriorLabelParameter(sharedInstance, Position.EAST);
    SOUTH = new InteriorLabelParameter(sharedInstance, Position.SOUTH);
    WEST = new InteriorLabelParameter(sharedInstance, Position.WEST);
    SOUTH_EAST = new InteriorLabelParameter(sharedInstance, Position.SOUTH_EAST);
    SOUTH_WEST = new InteriorLabelParameter(sharedInstance, Position.SOUTH_WEST);
    CENTER = new InteriorLabelParameter(sharedInstance, Position.CENTER);
  }
}
