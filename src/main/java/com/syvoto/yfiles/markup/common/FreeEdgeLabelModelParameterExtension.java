package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Helper class for creating a free label parameter from markup.
 */
@Deprecated
@GraphML(name = "FreeEdgeLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeEdgeLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  /**
   * Starts at 0.5 to match the declared GraphML default, so a Ratio attribute left out of the
   * markup still yields the same value as one written as 0.5.
   */
  private double ratio = 0.5;
  private double distance;
  private double angle;


  /**
   * Instantiates a new parameter extension.
   * @see FreeEdgeLabelModelParameterExtension(double, double, double, ILabelModel)
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension() {
  }

  /**
   * Instantiates a new parameter extension.
   * @param ratio The ratio of the resulting parameter.
   * @param distance The distance of the resulting parameter.
   * @param angle The angle of the resulting parameter.
   * @see FreeEdgeLabelModelParameterExtension(double, double, double, ILabelModel)
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle) {
    // The three-argument form leaves model null, which makes provideValue fall back to the shared
    // model instance.
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Instantiates a new parameter extension.
   * @param ratio The ratio of the resulting parameter.
   * @param distance The distance of the resulting parameter.
   * @param angle The angle of the resulting parameter.
   * @param model The initial model that created the resulting parameter.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle, ILabelModel model) {
    // The model is stored as any ILabelModel, but only a FreeEdgeLabelModel is honored when the
    // value is provided.
    this.model = model;
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Gets the ratio of the resulting parameter.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  /**
   * Sets the ratio of the resulting parameter.
   * @param value The desired ratio.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(double value) {
    ratio = value;
  }

  /**
   * Gets the distance of the resulting parameter.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance of the resulting parameter.
   * @param value The desired distance.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDistance(double value) {
    distance = value;
  }

  /**
   * Gets the angle of the resulting parameter.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets the angle of the resulting parameter.
   * @param value The desired angle.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double value) {
    angle = value;
  }

  /**
   * Returns the model that is the source model for the parameter created in
   *                {@link FreeEdgeLabelModelParameterExtension#provideValue(com.syvoto.yfiles.graph.ILookup)}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the model that is the source model for the parameter created in
   *                {@link FreeEdgeLabelModelParameterExtension#provideValue(com.syvoto.yfiles.graph.ILookup)}.
   * @param value The desired model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * Creates the {@link ILabelModelParameter} based on the values of this extension.
   * @param serviceProvider A service provider.
   * @return The label model parameter.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Any model that is not a FreeEdgeLabelModel, including null, is ignored here rather than
    // rejected, so a mismatched Model attribute in markup silently falls back to the shared
    // instance.
    FreeEdgeLabelModel model = ((this.model instanceof FreeEdgeLabelModel)?(FreeEdgeLabelModel)this.model:null);
    if(model == null) {
      // The shared FreeEdgeLabelModel.INSTANCE is used when no usable model was given, so
      // parameters read without a Model attribute all refer to the same model object.
      model = FreeEdgeLabelModel.INSTANCE;
    }
    // The three values are passed through unchecked; a ratio outside 0 to 1 or a negative distance
    // reaches the model as is.
    return model.createEdgeAnchored(ratio, distance, angle);
  }
}
