package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ConstantLabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.LabelCandidateDescriptor;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.StretchStripeLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * The label model used by {@linkplain com.syvoto.yfiles.graph.IStripe stripes}.
 * This label model places labels at the top, bottom, left and right border of the stripe. The width/height/both is
 * stretched to the stripe bounds.
 * <br/>
 * For each variant a corresponding static field is supported. These are {@link #NORTH}, {@link #SOUTH},
 * {@link #WEST} and {@link #EAST}.
 * <br/>
 * If the insets of the stripe on the label's side (its {@linkplain #setUsingActualInsets(boolean) actual insets}, if so configured)
 * are not positive, the preferred height of the label is used instead.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class StretchStripeLabelModel implements ILabelModel, ILabelModelParameterProvider {

  private boolean usingActualInsets;
  private InsetsD insets = new InsetsD();

  public StretchStripeLabelModel() {
  }

  /**
   * Backs the shared INSTANCE; its insets must stay fixed because the static NORTH, EAST, SOUTH
   * and WEST parameters refer to it.
   */
  private static class SharedStretchStripeLabelModel extends StretchStripeLabelModel {
    @Override
    public boolean isUsingActualInsets() {
      return super.isUsingActualInsets();
    }

    @Override
    public void setUsingActualInsets(boolean value) {
      // Rejects changes so that every label using the shared parameters keeps the same geometry.
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }

    @Override
    public InsetsD getInsets() {
      // Returns a copy so callers cannot modify the shared instance's insets through the returned
      // object.
      return super.getInsets().clone();
    }

    @Override
    public void setInsets(InsetsD value) {
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }

    @Override
    public ILabelModelParameter createDefaultParameter() {
      // Returns the shared parameter of this model for the top border.
      return StretchStripeLabelModel.NORTH;
    }

    @Override
    public ILabelModelParameter createParameter(Position position) {
      switch(position){
        case EAST:
          return StretchStripeLabelModel.EAST;
        case NORTH:
          return StretchStripeLabelModel.NORTH;
        case SOUTH:
          return StretchStripeLabelModel.SOUTH;
        case WEST:
          return StretchStripeLabelModel.WEST;
      }
      // Reached only for a null-free position not listed above; falls back to the top border.
      return NORTH;
    }
  }

  /**
   * Gets the insets within which the label is placed.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public InsetsD getInsets() {
    // InsetsD is mutable, so both getter and setter copy it; otherwise a caller could change
    // placement without going through setInsets.
    return insets.clone();
  }

  /**
   * Sets the insets within which the label is placed.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setInsets(InsetsD insets) {
    this.insets = insets.clone();
  }

  /**
   * Gets whether the actual insets of the stripe are used instead of its assigned insets.
   * <p>
   * By default, the {@linkplain com.syvoto.yfiles.graph.IStripe#getInsets() assigned insets} of the stripe are used.
   * When this flag is set to <code>true</code> this model uses the {@linkplain com.syvoto.yfiles.graph.StripeExtensions#getActualInsets(com.syvoto.yfiles.graph.IStripe) actual insets}
   * of the stripe instead.
   * </p>
   * <p>
   * Where these insets are not positive on the label's side, the preferred height of the label is used instead.
   * </p>
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="UseActualInsets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isUsingActualInsets() {
    return this.usingActualInsets;
  }

  /**
   * Sets whether the actual insets of the stripe are used instead of its assigned insets.
   *
   * @param value Whether the actual insets are used
   *
   * @see #isUsingActualInsets()
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setUsingActualInsets(boolean value) {
    this.usingActualInsets = value;
  }

  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    // Throws ClassCastException if a parameter from another model is passed in.
    StretchStripeParameter modelParameter = ((StretchStripeParameter) parameter);

    ILabeledItem owner = label.getOwner();
    IStripe stripe;
    if (owner instanceof IStripe) {
      stripe = (IStripe)owner;

      // When this flag is set, the stripe is resolved through lookup even if the owner itself is a
      // stripe.
      if(AbstractStyleRenderer.enabled) {
        stripe = owner.lookup(IStripe.class);
      }
    }
    else {
      stripe = owner.lookup(IStripe.class);
    }

    InsetsD inset;
    // Without a stripe the stripe insets are zero, so every side falls back to the label's
    // preferred height, and the owner must then be an INode or the cast below fails.
    if(stripe == null) {
      inset = new InsetsD();
    } else {
      // A copy is taken so the stripe's own insets object is never shared with this computation.
      inset = (isUsingActualInsets() ? StripeExtensions.getActualInsets(stripe) : stripe.getInsets()).clone();
    }
    final IRectangle layout = stripe != null ? stripe.getLayout() : ((INode)owner).getLayout();
    OrientedRectangle result;
    RectD labelArea;
    switch (modelParameter.position) {
      case NORTH:
        // A non-positive top inset falls back to the preferred label height; e.g. inset.top = 0
        // and preferred height 20 give a 20-high band at the top.
        labelArea = new RectD(layout.getX(), layout.getY(), layout.getWidth(), inset.top <= 0.0d ? label.getPreferredSize().height : inset.top);
        double height = labelArea.height - insets.getVerticalInsets();
        // The anchor is the lower-left corner with up vector (0, -1), so the rectangle extends
        // upward from labelArea.y + height + insets.top.
        result = new OrientedRectangle(labelArea.x + insets.left, labelArea.y + height + insets.top, labelArea.width - insets.getHorizontalInsets(), height, 0, -1);
        break;
      case EAST:
        // The band hugs the right edge: its x is the layout's right side minus the band width,
        // e.g. right = 900 and band 30 give x = 870.
        labelArea = new RectD(layout.getX() + layout.getWidth() - (inset.right <= 0.0d ? label.getPreferredSize().height : inset.right), layout.getY(), (inset.right <= 0.0d ? label.getPreferredSize().height : inset.right), layout.getHeight());
        double width = labelArea.width - (insets.left + insets.right);
        // Up vector (1, 0) rotates the label so text runs top to bottom; the label width is the
        // band height minus vertical model insets and its height the band width minus horizontal model insets.
        result = new OrientedRectangle(labelArea.x + insets.left, labelArea.y + insets.top, labelArea.height - insets.getVerticalInsets(), width, 1, 0);
        break;
      case SOUTH:
        labelArea = new RectD(layout.getX(), layout.getY() + layout.getHeight(), layout.getWidth(), inset.bottom <= 0.0d ? label.getPreferredSize().height : inset.bottom);
        height = labelArea.height - insets.getVerticalInsets();
        result = new OrientedRectangle(labelArea.x + insets.left, labelArea.y, labelArea.width - insets.getHorizontalInsets(), height, 0, -1);
        break;
      case WEST:
        // Up vector (-1, 0) below rotates text to run bottom to top, so the anchor is placed at
        // the band's bottom edge.
        labelArea = new RectD(layout.getX() + (inset.left <= 0.0d ? label.getPreferredSize().height : inset.left), layout.getY() + layout.getHeight(), (inset.left <= 0.0d ? label.getPreferredSize().height : inset.left), layout.getHeight());
        width = labelArea.width - (insets.left + insets.right);
        result = new OrientedRectangle(labelArea.x + insets.left, labelArea.y - insets.bottom, labelArea.height - insets.getVerticalInsets(), width, -1, 0);
        break;
      default:
        result = new OrientedRectangle(
            layout.getX() + inset.left, layout.getY() + layout.getHeight() - inset.bottom,
            layout.getWidth() - (inset.left + inset.right), layout.getHeight() - (inset.top + inset.bottom),
            0, -1);
        break;
    }
    return result;
  }

  /**
   * Gets a {@link StretchStripeParameter} representing a label location relative to a border of a stripe.
   *
   * @see #getGeometry(com.syvoto.yfiles.graph.ILabelModelParameter, com.syvoto.yfiles.graph.ILabel)
   * @return Instances of type {@link StretchStripeParameter}
   */
  @Override
  public ILabelModelParameter createDefaultParameter() {
    return new StretchStripeParameter(this, Position.NORTH);
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter labelParameter) {
    // Only parameters of this model get the internal candidate descriptor; parameters of other
    // models get an empty lookup.
    return labelParameter.getModel() == this
               ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP
               : Lookups.EMPTY;
  }

  public ILabelModelParameter createParameter(Position position) {
    return new StretchStripeParameter(this, position);
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The model is its own parameter provider; other types not listed return null, not an empty
    // lookup.
    if(type == ILabelModelParameterProvider.class) {
      return (TLookup)this;
    } else if(type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    } else if(type == ILabelCandidateDescriptorProvider.class) {
      return (TLookup)ConstantLabelCandidateDescriptorProvider.INTERNAL_DESCRIPTOR_PROVIDER;
    } else {
      return null;
    }
  }

  @Override
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // Parameters are built on the passed model so candidates carry that model's insets; a model of
    // another type throws ClassCastException.
    StretchStripeLabelModel self = (StretchStripeLabelModel) model;
    ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    result.add(self.createParameter(Position.NORTH));
    result.add(self.createParameter(Position.SOUTH));
    result.add(self.createParameter(Position.EAST));
    result.add(self.createParameter(Position.WEST));
    return result;
  }

  /**
   * Represents a label location relative to a border of the stripe.
   * Instances are created by {@link StretchStripeLabelModel#createParameter(StretchStripeLabelModel.Position)}.
   */
  @TypeConverter(GenericConverter.class)
  @SingletonSerialization(StretchStripeLabelModel.class)
  static class StretchStripeParameter implements ILabelModelParameter, IMarkupExtensionFactory {
    public final Position position;
    private final StretchStripeLabelModel model;

    /**
     * Creates an instance with the {@link com.syvoto.yfiles.drawing.StretchStripeLabelModel.Position position}.
     * @param model the model this instance belongs to
     * @param position the position of this instance
     */
    public StretchStripeParameter(StretchStripeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override()
    public final ILabelModel getModel() {
      return model;
    }

    @Override()
    public final boolean supports(ILabel label) {
      // Only labels owned directly by a stripe are supported, although getGeometry can also handle
      // a node owner.
      return label.getOwner() instanceof IStripe;
    }

    @Override()
    public final StretchStripeParameter clone() {
      // Parameters are immutable, so clone returns the same instance.
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      return new StretchStripeLabelModelParameterExtension(position, model);
    }

  }

  /**
   * Denotes and constraints the position of a {@link StretchStripeParameter}.
   */
  public enum Position {
    /**
     * Places a label at the top border.
     */
    @GraphML(name = "North")
    NORTH(0),
    /**
     * Places a label at the right border.
     */
    @GraphML(name = "East")
    EAST(1),
    /**
     * Places a label at the bottom border.
     */
    @GraphML(name = "South")
    SOUTH(2),
    /**
     * Places a label at the left border.
     */
    @GraphML(name = "West")
    WEST(3);

    /**
     * Separate from ordinal; fromOrdinal matches on this value, so the numbers must stay unique.
     */
    public final int value;

    private Position(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }

    /**
     * Searches by the assigned value and throws for any value not declared; e.g. 2 maps to SOUTH.
     */
    public static final Position fromOrdinal(int ordinal) {
      boolean enabled = AbstractStyleRenderer.enabled;
      for (Position val : values()) {
        if (ordinal == val.value) {
          return val;
        }
        if (enabled) {
          continue;
        }
      }

      throw new IllegalArgumentException("Enum has no value " + ordinal);
    }
  }

  /**
   * Places a label at the top border.
   */
  @GraphML(name="North")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH;

  /**
   * Places a label at the bottom border.
   */
  @GraphML(name="South")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH;

  /**
   * Places a label at the right border.
   */
  @GraphML(name="East")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter EAST;

  /**
   * Places a label at the left border.
   */
  @GraphML(name="West")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter WEST;

  /**
   * Must be created before the static block runs, because the four shared parameters reference it.
   */
  @Deprecated
  @Internal
  public static final StretchStripeLabelModel INSTANCE = new SharedStretchStripeLabelModel();

  static {
    NORTH = new StretchStripeParameter(INSTANCE, Position.NORTH);
    EAST = new StretchStripeParameter(INSTANCE, Position.EAST);
    SOUTH = new StretchStripeParameter(INSTANCE, Position.SOUTH);
    WEST = new StretchStripeParameter(INSTANCE, Position.WEST);
  }
}
