/*
 * Rebuilds a free node label parameter from four points, a rotation angle and an optional model
 * when markup is read. The four points are copied whenever they are set or read, so a caller
 * changing a passed or returned PointD cannot alter the stored state. provideValue picks the
 * stored model if it is a FreeNodeLabelModel and otherwise the shared FreeNodeLabelModel.INSTANCE.
 * It then passes all five values to createNodeRatioAnchored in a single call, so each property
 * maps to exactly one argument.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.FreeNodeLabelModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class RatioAnchoredLabelModelParameterExtension extends MarkupExtension {
  /**
   * All four points start at 0,0, matching their declared defaults. Every setter and the full
   * constructor store a clone, so these fields are owned by this object alone.
   */
  private PointD layoutRatio = new PointD();
  private PointD layoutOffset = new PointD();
  private PointD labelRatio = new PointD();
  private PointD labelOffset = new PointD();
  /**
   * Zero through Java field initialization, which is also the default the angle accessors declare.
   */
  private double angle;
  /**
   * Null by default. provideValue uses it only when it is a FreeNodeLabelModel, and any other
   * model falls back to the shared instance.
   */
  private ILabelModel model;

  public RatioAnchoredLabelModelParameterExtension() {
  }

  /**
   * Copies each point before storing it. Because the copies are taken unconditionally, a null
   * point throws at its clone call.
   */
  public RatioAnchoredLabelModelParameterExtension(PointD layoutRatio, PointD layoutOffset, PointD labelRatio, PointD labelOffset, double angle, ILabelModel model) {
    this.layoutRatio = layoutRatio.clone();
    this.layoutOffset = layoutOffset.clone();
    this.labelRatio = labelRatio.clone();
    this.labelOffset = labelOffset.clone();
    this.angle = angle;
    this.model = model;
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getLayoutRatio() {
    return layoutRatio.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setLayoutRatio(PointD layoutRatio) {
    this.layoutRatio = layoutRatio.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getLayoutOffset() {
    return layoutOffset.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setLayoutOffset(PointD layoutOffset) {
    this.layoutOffset = layoutOffset.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getLabelRatio() {
    return labelRatio.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setLabelRatio(PointD labelRatio) {
    this.labelRatio = labelRatio.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getLabelOffset() {
    return labelOffset.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setLabelOffset(PointD labelOffset) {
    this.labelOffset = labelOffset.clone();
  }


  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0)
  public final double getAngle() {
    return angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0)
  public final void setAngle(double angle) {
    this.angle = angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  @Override
  public Object provideValue(ServiceProvider provider) {
    FreeNodeLabelModel model = this.model instanceof FreeNodeLabelModel ? (FreeNodeLabelModel) this.model : null;
    if (model == null) {
      model = FreeNodeLabelModel.INSTANCE;
    }
    // The stored points are handed over as they are, without the copies the getters make.
    return model.createNodeRatioAnchored(layoutRatio, layoutOffset, labelRatio, labelOffset, angle);
  }
}
