package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that allows creating label parameters of a {@link SmartEdgeLabelModel}.
 * <p></p>
 * The value of <em>Location</em> is evaluated as {@link SliderParameterLocation#FROM_SOURCE} if it contains that flag,
 * otherwise as {@link SliderParameterLocation#FROM_TARGET}.
 * </p>
 */
@Deprecated
@GraphML(name = "SmartEdgeLabelModelParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@XamlHelper
public final class SmartEdgeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Location defaults to FROM_SOURCE and SegmentRatio to 0.5, matching the DefaultValue
   * annotations below, so values omitted from the markup read back the same.
   */
  private SliderParameterLocation location = SliderParameterLocation.FROM_SOURCE;
  private int segmentIndex;
  private double distance;
  private double segmentRatio = 0.5;
  private ILabelModel model;

  /**
   * Creates a new instance of this class.
   */
  @XamlHelper
  public SmartEdgeLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance of this class with the specified initial values.
   * @param location Specifies whether to measure the distance from source or target node, see {@link #getLocation}.
   * @param segmentIndex The index of a segment in the poly-line path of the owner edge, see {@link #getSegmentIndex}.
   * @param segmentRatio The ratio between source to target position of the label relative to the specified segment, see {@link #getSegmentRatio}.
   * @param distance The distance of this label to the <b>location</b> end point along the poly-line path of the edge, see {@link #getDistance}.
   */
  @XamlHelper
  public SmartEdgeLabelModelParameterExtension(final SliderParameterLocation location, final int segmentIndex, final double distance, final double segmentRatio) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.distance = distance;
    this.segmentRatio = segmentRatio;
  }

  /**
   * Creates a new instance of this class with the specified initial values.
   * @param location Specifies whether to measure the distance from source or target node, see {@link #getLocation}.
   * @param segmentIndex The index of a segment in the poly-line path of the owner edge, see {@link #getSegmentIndex}.
   * @param segmentRatio The ratio between source to target position of the label relative to the specified segment, see {@link #getSegmentRatio}.
   * @param distance The distance of this label to the <b>location</b> end point along the poly-line path of the edge, see {@link #getDistance}.
   * @param model The edge label model used to create the parameter, see {@link #getModel}.
   */
  @XamlHelper
  public SmartEdgeLabelModelParameterExtension(final SliderParameterLocation location, final int segmentIndex, final double distance, final double segmentRatio, final SmartEdgeLabelModel model) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.distance = distance;
    this.segmentRatio = segmentRatio;
    this.model = model;
  }

  /**
   * Gets the edge label model the created parameters should belong to.
   * @return The model used for parameters created by this extension, or <code>null</code>.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the edge label model the created parameters should belong to.
   * <p></p>
   * When {@link #provideValue(com.syvoto.yfiles.graph.ILookup) provideValue} is called, it tests whether or not the <em>model</em> is a
   * {@link SmartEdgeLabelModel} instance. If so it creates the edge label parameter using it, otherwise a new
   * {@link SmartEdgeLabelModel} instance is used.
   * <p></p>
   * @param value The model used for parameters created by this extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final ILabelModel value) {
    model = value;
  }

  /**
   * Gets whether to measure the distance from source or target node.
   * @return {@link SliderParameterLocation#FROM_SOURCE} or {@link SliderParameterLocation#FROM_TARGET}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "FROM_SOURCE", classValue = SliderParameterLocation.class)
  @GraphML(name = "Location")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final SliderParameterLocation getLocation() {
    return location;
  }

  /**
   * Sets whether to measure the distance from source or target node.
   * @param value {@link SliderParameterLocation#FROM_SOURCE} or {@link SliderParameterLocation#FROM_TARGET}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "FROM_SOURCE", classValue = SliderParameterLocation.class)
  @GraphML(name = "Location")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLocation(final SliderParameterLocation value) {
    location = value;
  }

  /**
   * Gets the index of a segment in the poly-line path of the owner edge.
   * @return The segment index.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  /**
   * Sets the index of a segment in the poly-line path of the owner edge.
   * @param value The segment index.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentIndex(final int value) {
    segmentIndex = value;
  }

  /**
   * Gets the ratio between source-to-target position of the label relative to the specified segment.
   * @return The ratio.
   */
  @DefaultValue(doubleValue = .5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  /**
   * Sets the ratio between source-to-target position of the label relative to the specified segment.
   * @param value The ratio.
   */
  @DefaultValue(doubleValue = .5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentRatio(final double value) {
    segmentRatio = value;
  }

  /**
   * Gets the distance of this label to the <b>location</b> end point along the poly-line path of the edge.
   * @return The distance to the <b>location</b> end point along the edge's path.
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance of this label to the <b>location</b> end point along the poly-line path of the edge.
   * @param value The distance to the <b>location</b> end point along the edge's path.
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDistance(final double value) {
    distance = value;
  }

  /**
   * Builds the edge label parameter from the current location, segment index, distance and ratio.
   */
  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    // Any model that is not a SmartEdgeLabelModel, including null, is replaced by a freshly
    // created SmartEdgeLabelModel on every call instead of a shared instance.
    SmartEdgeLabelModel edgeModel = model instanceof SmartEdgeLabelModel ? (SmartEdgeLabelModel) model
                                                                         : new SmartEdgeLabelModel();
    // Only the FROM_SOURCE bit is tested, so a combination such as FROM_SOURCE with CENTER still
    // counts from the source. Every other value, including LEFT, RIGHT or CENTER alone, counts
    // from the target. A null location throws here.
    return SliderParameterLocation.FROM_SOURCE.equals(location.and(SliderParameterLocation.FROM_SOURCE))
        ? edgeModel.createParameterFromSource(segmentIndex, distance, segmentRatio)
        : edgeModel.createParameterFromTarget(segmentIndex, distance, segmentRatio);
  }
}
