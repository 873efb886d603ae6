/*
 * Produces an edge label parameter for the rotated slider model from a location flag, a segment
 * index and a ratio when markup is read. provideValue uses the stored model only if it is a
 * RotatedSliderEdgeLabelModel and otherwise creates a fresh model on every call. It then chooses
 * between a parameter counted from the source end and one counted from the target end by testing
 * the FROM_SOURCE bit of the location. The values are plain fields with no checks, so range
 * handling is left to the model's factory methods.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.RotatedSliderEdgeLabelModel;
import com.syvoto.yfiles.drawing.SliderParameterLocation;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class RotatedSliderLabelModelParameterExtension extends MarkupExtension {
  /**
   * FROM_SOURCE by default, so an extension with no location set builds its parameter from the
   * source end.
   */
  private SliderParameterLocation location = SliderParameterLocation.FROM_SOURCE;
  /**
   * Zero by Java default, matching the declared default of the segment index accessors.
   */
  private int segmentIndex;
  private double segmentRatio = 0.5;
  private ILabelModel model;

  public RotatedSliderLabelModelParameterExtension() {
  }

  public RotatedSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
  }

  /**
   * Unlike the three-argument constructor, this one also takes the model. It accepts only a
   * RotatedSliderEdgeLabelModel, while setModel accepts any ILabelModel.
   */
  public RotatedSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio, RotatedSliderEdgeLabelModel model) {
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
    // Starts as null, so a model of another type, or no model at all, falls through to a new model
    // below.
    RotatedSliderEdgeLabelModel localModel = null;
    if (model instanceof RotatedSliderEdgeLabelModel)
      localModel = model instanceof RotatedSliderEdgeLabelModel ? (RotatedSliderEdgeLabelModel) model : null;
    if (localModel == null) {
      localModel = new RotatedSliderEdgeLabelModel();
    }
    // Masks the location with FROM_SOURCE and compares the result to FROM_SOURCE, so the test
    // holds whenever that flag is among the set bits, whatever else is combined with it. For
    // example, FROM_SOURCE alone masks to FROM_SOURCE and takes this branch, while any value
    // lacking the bit goes on to createParameterFromTarget.
    if (SliderParameterLocation.FROM_SOURCE.equals(this.location.and(SliderParameterLocation.FROM_SOURCE))) {
      return localModel.createParameterFromSource(this.segmentIndex, this.segmentRatio);
    }
    return localModel.createParameterFromTarget(this.segmentIndex, this.segmentRatio);
  }
}
