/*
 * Produces a slider edge label parameter from a location flag, a segment index and a ratio when
 * markup is read. provideValue uses the stored model only if it is a SliderEdgeLabelModel and
 * otherwise creates a new model on each call. It then asks for a parameter counted from the source
 * when the location carries the FROM_SOURCE bit, and counted from the target otherwise. The index
 * and ratio are passed on without checks.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.SliderEdgeLabelModel;
import com.syvoto.yfiles.drawing.SliderParameterLocation;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class SliderLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  /**
   * FROM_SOURCE by default. The segment index starts at 0 and the segment ratio at 0.5, matching
   * the declared defaults of their accessors.
   */
  private SliderParameterLocation location = SliderParameterLocation.FROM_SOURCE;
  private int segmentIndex;
  private double segmentRatio = 0.5;

  public SliderLabelModelParameterExtension() {
  }

  public SliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
  }

  /**
   * The only constructor that takes a model. The three-argument one leaves the model null, so
   * provideValue falls back to a new model.
   */
  public SliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio, ILabelModel model) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
    this.model = model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue = "FromSource")
  public final SliderParameterLocation getLocation() {
    return location;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue = "FromSource")
  public final void setLocation(SliderParameterLocation location) {
    this.location = location;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.INT_TYPE, intValue = 0)
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.INT_TYPE, intValue = 0)
  public final void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  public final void setSegmentRatio(double segmentRatio) {
    this.segmentRatio = segmentRatio;
  }

  @Override
  public Object provideValue(ServiceProvider provider) {
    // A model of another label type is ignored as if none were set.
    SliderEdgeLabelModel sliderModel = this.model instanceof SliderEdgeLabelModel ? (SliderEdgeLabelModel) this.model : null;
    if (sliderModel == null) {
      sliderModel = new SliderEdgeLabelModel();
    }
    // Masks the location with FROM_SOURCE, so other bits combined into it do not change the
    // branch. For example, FROM_SOURCE alone or combined with another flag takes the source
    // branch, and any value without that bit takes the target branch.
    if (SliderParameterLocation.FROM_SOURCE.equals(location.and(SliderParameterLocation.FROM_SOURCE))) {
      return sliderModel.createParameterFromSource(segmentIndex, segmentRatio);
    } else {
      return sliderModel.createParameterFromTarget(segmentIndex, segmentRatio);
    }
  }
}
