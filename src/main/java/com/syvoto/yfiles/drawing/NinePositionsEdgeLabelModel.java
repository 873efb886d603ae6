package com.syvoto.yfiles.drawing;

import com.syvoto.util.FlagsEnum;
import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.NinePositionsEdgeLabelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * A label model to place the label in one out of 9 positions along the edge.
 * <p>
 * The positions combine source, center or target with above, centered or below:
 * {@link #SOURCE_ABOVE},
 * {@link #CENTER_ABOVE},
 * {@link #TARGET_ABOVE},
 * {@link #SOURCE_CENTERED},
 * {@link #CENTER_CENTERED},
 * {@link #TARGET_CENTERED},
 * {@link #SOURCE_BELOW},
 * {@link #CENTER_BELOW},
 * {@link #TARGET_BELOW}.
 * The placement relative to the edge can be controlled by the distance and angle properties.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class NinePositionsEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider {

  /**
   * A shared parameter for the position above the edge near the source.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "SourceAbove")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOURCE_ABOVE;

  /**
   * A shared parameter for the position above the edge at its center.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "CenterAbove")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter CENTER_ABOVE;

  /**
   * A shared parameter for the position above the edge near the target.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "TargetAbove")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter TARGET_ABOVE;

  /**
   * A shared parameter for the position on the edge near the source.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "SourceCentered")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOURCE_CENTERED;

  /**
   * A shared parameter for the position on the edge at its center.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "CenterCentered")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter CENTER_CENTERED;

  /**
   * A shared parameter for the position on the edge near the target.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "TargetCentered")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter TARGET_CENTERED;

  /**
   * A shared parameter for the position below the edge near the source.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "SourceBelow")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOURCE_BELOW;

  /**
   * A shared parameter for the position below the edge at its center.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "CenterBelow")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter CENTER_BELOW;

  /**
   * A shared parameter for the position below the edge near the target.
   * <p>
   * The parameter belongs to a shared model instance whose distance and angle cannot be changed.
   * </p>
   */
  @GraphML(name = "TargetBelow")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter TARGET_BELOW;

  static {
    // One shared model backs all nine static parameters; it rejects changes to angle and distance,
    // so these constants always describe distance 10 and angle 0.
    SharedNinePositionsModel shared = new SharedNinePositionsModel();

    // These assignments run after the Position constants exist, because Position is a separate
    // class initialised on first use.
    SOURCE_ABOVE = new PositionParameter(shared, Position.SOURCE_ABOVE);
    CENTER_ABOVE = new PositionParameter(shared, Position.CENTER_ABOVE);
    TARGET_ABOVE = new PositionParameter(shared, Position.TARGET_ABOVE);
    SOURCE_BELOW = new PositionParameter(shared, Position.SOURCE_BELOW);
    CENTER_BELOW = new PositionParameter(shared, Position.CENTER_BELOW);
    TARGET_BELOW = new PositionParameter(shared, Position.TARGET_BELOW);
    SOURCE_CENTERED = new PositionParameter(shared, Position.SOURCE_CENTERED);
    CENTER_CENTERED = new PositionParameter(shared, Position.CENTER_CENTERED);
    TARGET_CENTERED = new PositionParameter(shared, Position.TARGET_CENTERED);
  }


  private double distance;
  private SliderEdgeLabelModel sliderModel;
  private ILabelModelParameter sourceParameter;
  private ILabelModelParameter targetParameter;
  private ILabelModelParameter centerParameter;

  /**
   * Creates a new instance of this model with default values for distance and angle.
   */
  public NinePositionsEdgeLabelModel() {
    // The default distance of 10 and angle of 0 match the DefaultValue annotations on the
    // accessors.
    this(10, 0);
  }

  /**
   * Creates a new instance of this model with the given values for distance and angle.
   */
  public NinePositionsEdgeLabelModel(double distance, double angle) {
    this.distance = distance;
    // The slider model's distance is overwritten on every getGeometry call, so only its angle is
    // persistent state.
    sliderModel = new SliderEdgeLabelModel(distance, angle, false);
    // Ratio and offset 0 put the label at the start of the edge for source and at the end for
    // target.
    sourceParameter = sliderModel.createParameterFromSource(0, 0);
    targetParameter = sliderModel.createParameterFromTarget(0, 0);

    // separate model that provides the center parameter
    CenterEdgeLabelModel c = new CenterEdgeLabelModel(distance, angle);
    // The center parameter belongs to its own model, whose angle and distance are pushed in on
    // each center lookup.
    centerParameter = c.getCenterParameter();
  }


  /**
   * Gets the angle of the labels to the edge.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getAngle() {
    return sliderModel.getAngle();
  }

  /**
   * Sets the angle of the labels to the edge.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setAngle(double value) {
    sliderModel.setAngle(value);
  }

  /**
   * Gets this model's distance between the center of the label and the edge line.
   */
  @DefaultValue(doubleValue = 10, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getDistance() {
    return distance;
  }

  /**
   * Sets this model's distance between the center of the label and the edge line.
   */
  @DefaultValue(doubleValue = 10, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setDistance(double value) {
    // Only the stored field changes here; the slider model picks it up on the next getGeometry
    // call.
    distance = value;
  }

  /**
   * Gets the model's positional information for given value.
   * @param parameter The model parameter, must not be <code>null</code>.
   * @param label The label to get the geometry values for.
   * @return The model's positional information for the label using the given model parameter.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    // Any parameter not created by this class fails with a ClassCastException.
    PositionParameter positionParameter = (PositionParameter) parameter;
    // The mask 0x70 keeps only the above, centered or below bit; for CENTER_ABOVE, 0x14 and 0x70
    // give 0x10.
    switch( positionParameter.position.and(Position.ABOVE_CENTERED_BELOW_MASK).value()) {
      case Position.ABOVE_VALUE:
        // Above positions use a positive distance of at least 0.01.
        sliderModel.setDistance(Math.max(0.01, this.distance));
        break;
      case Position.BELOW_VALUE:
        // Below positions use a negative distance of at most -0.01.
        sliderModel.setDistance(Math.min(-0.01, -this.distance));
        break;
      default:
        // Centered positions, and any value without a vertical bit, sit on the edge line.
        sliderModel.setDistance(0);
        break;

    }
    // The mask 0x07 keeps only the source, center or target bit; for TARGET_BELOW, 0x22 and 0x07
    // give 0x02.
    switch( positionParameter.position.and(Position.SOURCE_CENTER_TARGET_MASK).value()) {
    case Position.SOURCE_VALUE:
      return sliderModel.getGeometry(sourceParameter, label);
    case Position.TARGET_VALUE:
      return sliderModel.getGeometry(targetParameter, label);
    // Center, and any value without a horizontal bit, falls through to here.
    default:
      ((CenterEdgeLabelModel) centerParameter.getModel()).setAngle(getAngle());
      ((CenterEdgeLabelModel) centerParameter.getModel()).setDistance(sliderModel.getDistance());
      return centerParameter.getModel().getGeometry(centerParameter, label);
    }
  }

  /**
   * Gets a {@link ILabelModelParameter} that can be used to place a label
   * at the default position.
   * @return This implementation returns an instance for 'CenterCentered'.
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // On the shared model this override returns the CENTER_CENTERED constant instead of a new
    // parameter.
    return createParameter(Position.CENTER_CENTERED);
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return Lookups.EMPTY;
  }

  /**
   * Creates a parameter instance that encodes the label position.
   * @param position The location of the label around the edge.
   * @return A parameter instance that encodes the label position using
   * {@link Position position} as parameter.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new PositionParameter(this, position);
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Only the parameter provider and the parameter finder are offered; any other type gives null.
    return type == ILabelModelParameterProvider.class
        ?
        (TLookup) this
        :
        type == ILabelModelParameterFinder.class
            ?
            (TLookup) DefaultLabelModelParameterFinder.INSTANCE
            :
            null;
  }

  @Override
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // Only this model type is accepted, because the candidates are built with its createParameter.
    if (!(model instanceof NinePositionsEdgeLabelModel)) {
      throw new IllegalArgumentException("Bad model instance");
    }
    NinePositionsEdgeLabelModel realmodel = (NinePositionsEdgeLabelModel) model;
    ArrayList<ILabelModelParameter> candidates = new ArrayList<ILabelModelParameter>();
    // The nine candidates are created from the given model, not from this one, so they carry that
    // model's distance and angle.
    candidates.add(realmodel.createParameter(Position.SOURCE_ABOVE));
    candidates.add(realmodel.createParameter(Position.SOURCE_CENTERED));
    candidates.add(realmodel.createParameter(Position.SOURCE_BELOW));
    candidates.add(realmodel.createParameter(Position.CENTER_ABOVE));
    candidates.add(realmodel.createParameter(Position.CENTER_CENTERED));
    candidates.add(realmodel.createParameter(Position.CENTER_BELOW));
    candidates.add(realmodel.createParameter(Position.TARGET_ABOVE));
    candidates.add(realmodel.createParameter(Position.TARGET_CENTERED));
    candidates.add(realmodel.createParameter(Position.TARGET_BELOW));
    return candidates;
  }

  /**
   * Describes a preferred position for a label.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
  public static final class Position extends FlagsEnum<Position> {

    @Override
    protected final Position[] getItems() {
      return items;
    }

    /**
     * Each position combines one vertical bit (0x10 above, 0x40 centered, 0x20 below) with one
     * horizontal bit (0x01 source, 0x04 center, 0x02 target); SOURCE_ABOVE is 0x10 plus 0x01.
     */
    public static final Position SOURCE_ABOVE = new Position(0x11, "SourceAbove");
    public static final Position CENTER_ABOVE = new Position(0x14, "CenterAbove");
    public static final Position TARGET_ABOVE = new Position(0x12, "TargetAbove");
    public static final Position SOURCE_CENTERED = new Position(0x41, "SourceCentered");
    public static final Position CENTER_CENTERED = new Position(0x44, "CenterCentered");
    public static final Position TARGET_CENTERED = new Position(0x42, "TargetCentered");
    public static final Position SOURCE_BELOW = new Position(0x21, "SourceBelow");
    public static final Position CENTER_BELOW = new Position(0x24, "CenterBelow");
    public static final Position TARGET_BELOW = new Position(0x22, "TargetBelow");
    /**
     * The two masks select one bit group each and are not label positions on their own.
     */
    public static final Position ABOVE_CENTERED_BELOW_MASK = new Position(0x70, "AboveCenteredBelowMask");
    public static final Position SOURCE_CENTER_TARGET_MASK = new Position(0x07, "SourceCenterTargetMask");
    public static final Position SOURCE = new Position(0x01, "Source");
    public static final Position CENTER = new Position(0x04, "Center");
    public static final Position TARGET = new Position(0x02, "Target");
    public static final Position ABOVE = new Position(0x10, "Above");
    public static final Position CENTERED = new Position(0x40, "Centered");
    public static final Position BELOW = new Position(0x20, "Below");

    /**
     * The order of this array is the search order of fromName.
     */
    private static final Position[] items = {
        SOURCE_ABOVE, CENTER_ABOVE, TARGET_ABOVE,
        SOURCE_CENTERED, CENTER_CENTERED, TARGET_CENTERED,
        SOURCE_BELOW, CENTER_BELOW, TARGET_BELOW,

        ABOVE_CENTERED_BELOW_MASK, SOURCE_CENTER_TARGET_MASK,

        SOURCE, CENTER, TARGET, ABOVE, CENTERED, BELOW,
    };

    /**
     * These int copies of the bit values exist so they can be used as case labels in switch
     * statements.
     */
    private static final int SOURCE_VALUE = 0x01;
    private static final int CENTER_VALUE = 0x04;
    private static final int TARGET_VALUE = 0x02;
    private static final int ABOVE_VALUE = 0x10;
    private static final int CENTERED_VALUE = 0x40;
    private static final int BELOW_VALUE = 0x20;

    private Position(int ordinal, String s) {
      super(ordinal, s);
    }

    public int value() {
      // The flag bits themselves serve as the ordinal, so ordinals are not consecutive.
      return ordinal();
    }

    @Override
    protected final Position fromOrdinalImpl(int ordinal) {
      return fromOrdinal(ordinal);
    }

    /**
     * Known values return their shared constant; any other combination gets a new, unnamed
     * instance.
     */
    public static final Position fromOrdinal(int ordinal) {
      Position po2 = null;
      switch( ordinal) {
      case 0x11:
        po2 = SOURCE_ABOVE;
        break;
      case 0x14:
        po2 = CENTER_ABOVE;
        break;
      case 0x12:
        po2 = TARGET_ABOVE;
        break;
      case 0x41:
        po2 = SOURCE_CENTERED;
        break;
      case 0x44:
        po2 = CENTER_CENTERED;
        break;
      case 0x42:
        po2 = TARGET_CENTERED;
        break;
      case 0x21:
        po2 = SOURCE_BELOW;
        break;
      case 0x24:
        po2 = CENTER_BELOW;
        break;
      case 0x22:
        po2 = TARGET_BELOW;
        break;
      case 0x70:
        po2 = ABOVE_CENTERED_BELOW_MASK;
        break;
      case 0x07:
        po2 = SOURCE_CENTER_TARGET_MASK;
        break;
      case 0x01:
        po2 = SOURCE;
        break;
      case 0x04:
        po2 = CENTER;
        break;
      case 0x02:
        po2 = TARGET;
        break;
      case 0x10:
        po2 = ABOVE;
        break;
      case 0x40:
        po2 = CENTERED;
        break;
      case 0x20:
        po2 = BELOW;
        break;
      default:
        // Such an instance has a null name and is not in the items array, so fromName cannot find
        // it.
        po2 = new Position(ordinal, null);
        break; }
      return po2;
    }

    public static final Position fromName(String name) {
      for (Position item : items) {
        // Names match without regard to case, so "sourceabove" finds SOURCE_ABOVE.
        if (item.toString().compareToIgnoreCase(name) == 0) {
          return item;
        }
        // When this flag is set, the loop goes on to the next item.
        if (AbstractStyleRenderer.enabled) {
          continue;
        }
      }
      return null;
    }
  }

  @TypeConverter(GenericConverter.class)
  @SingletonSerialization(NinePositionsEdgeLabelModel.class)
  private static class PositionParameter implements ILabelModelParameter, IMarkupExtensionFactory {

    private final NinePositionsEdgeLabelModel model;
    /**
     * Package-visible so getGeometry can read the position without an accessor.
     */
    final Position position;

    public PositionParameter(NinePositionsEdgeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public final ILabelModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(ILabel label) {
      // Only labels owned by an edge are supported.
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public final PositionParameter clone() {
      // Returns the same instance, since both fields are final and the parameter has no changeable
      // state of its own.
      return this;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Parameters of the shared model are written without a model reference; all others carry
      // their model.
      return new NinePositionsEdgeLabelParameterExtension(position, model == SOURCE_CENTERED.getModel() ? null : model);
    }
  }

  /**
   * Angle and distance stay at the base constructor defaults, because both setters throw.
   */
  private static class SharedNinePositionsModel extends NinePositionsEdgeLabelModel {

    @Override
    public double getAngle() {
      return super.getAngle();
    }

    @Override
    public void setAngle(double value) {
      throw new IllegalStateException("Cannot change the angle of the shared static instance.");
    }

    @Override
    public double getDistance() {
      return super.getDistance();
    }

    @Override
    public void setDistance(double value) {
      throw new IllegalStateException("Cannot change the distance of the shared static instance.");
    }

    /**
     * Specialized implementation for shared instances.
     * <p>
     * This implementation returns one of the shared static parameter instances.
     * </p>
     */
    @Override
    public ILabelModelParameter createParameter(Position position) {
      // A value with only one bit set maps to the matching centered or center constant; SOURCE
      // (0x01) gives SOURCE_CENTERED and ABOVE (0x10) gives CENTER_ABOVE.
      switch( position.value()) {
        case Position.SOURCE_VALUE:
        case Position.CENTERED_VALUE | Position.SOURCE_VALUE:
          return SOURCE_CENTERED;
        case Position.ABOVE_VALUE:
        case Position.ABOVE_VALUE | Position.CENTER_VALUE:
          return CENTER_ABOVE;
        case Position.BELOW_VALUE:
        case Position.BELOW_VALUE | Position.CENTER_VALUE:
          return CENTER_BELOW;
        case Position.ABOVE_VALUE | Position.SOURCE_VALUE:
          return SOURCE_ABOVE;
        case Position.BELOW_VALUE | Position.SOURCE_VALUE:
          return SOURCE_BELOW;
        case Position.TARGET_VALUE:
        case Position.CENTERED_VALUE | Position.TARGET_VALUE:
          return TARGET_CENTERED;
        case Position.ABOVE_VALUE | Position.TARGET_VALUE:
          return TARGET_ABOVE;
        case Position.BELOW_VALUE | Position.TARGET_VALUE:
          return TARGET_BELOW;
        default:
          // Any other value, including CENTER and CENTERED themselves, maps to CENTER_CENTERED.
          return CENTER_CENTERED;
      }
    }
  }
}
