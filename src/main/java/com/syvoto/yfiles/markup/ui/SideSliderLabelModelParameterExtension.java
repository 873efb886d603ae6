/*
 * Builds a side slider edge label parameter from a combined location flag, a segment index and a
 * ratio when markup is read. The location carries two independent choices as bits: whether
 * segments are counted from the source or from the target, and whether the label is placed left or
 * right. provideValue uses the stored model only if it is a SideSliderEdgeLabelModel and otherwise
 * creates a new one on every call. It then decodes both bits and picks one of four factory
 * methods.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.SideSliderEdgeLabelModel;
import com.syvoto.yfiles.drawing.SliderParameterLocation;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class SideSliderLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  /**
   * Defaults to LEFT combined with FROM_SOURCE. Unlike the other properties, the location
   * accessors declare no default value.
   */
  private SliderParameterLocation location = SliderParameterLocation.LEFT.or(SliderParameterLocation.FROM_SOURCE);
  private int segmentIndex;
  /**
   * 0.5 by default, matching the declared default of the ratio accessors, while the segment index
   * starts at 0.
   */
  private double segmentRatio = 0.5;

  public SideSliderLabelModelParameterExtension() {
  }

  public SideSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
  }

  public SideSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio, ILabelModel model) {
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

  public final SliderParameterLocation getLocation() {
    return location;
  }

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
    SideSliderEdgeLabelModel sideModel = this.model instanceof SideSliderEdgeLabelModel ? (SideSliderEdgeLabelModel) this.model : null;
    if (sideModel == null) {
      sideModel = new SideSliderEdgeLabelModel();
    }
    // Each flag is tested by masking the location with it and comparing the result to the flag
    // itself, so the test holds whenever that bit is set. For example, the default LEFT or
    // FROM_SOURCE sets both bits and gives createParameterLeftFromSource, while a location with
    // neither bit gives createParameterRightFromTarget.
    boolean fromSource = SliderParameterLocation.FROM_SOURCE.equals(location.and(SliderParameterLocation.FROM_SOURCE));
    boolean left = SliderParameterLocation.LEFT.equals(location.and(SliderParameterLocation.LEFT));
    if (fromSource) {
      if (left) {
        return sideModel.createParameterLeftFromSource(segmentIndex, segmentRatio);
      } else {
        return sideModel.createParameterRightFromSource(segmentIndex, segmentRatio);
      }
    } else {
      if (left) {
        return sideModel.createParameterLeftFromTarget(segmentIndex, segmentRatio);
      } else {
        return sideModel.createParameterRightFromTarget(segmentIndex, segmentRatio);
      }
    }
  }
}
