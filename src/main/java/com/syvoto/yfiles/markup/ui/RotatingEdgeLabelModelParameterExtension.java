/*
 * Turns a ratio and a label model into a label parameter of the rotating edge label model when
 * markup is read. provideValue casts the stored model to RotatingEdgeLabelModel and asks it for a
 * parameter at the stored ratio. Like the sibling extensions it creates a fallback model when no
 * RotatingEdgeLabelModel is set before the value is provided.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.InteriorLabelModel;
import com.syvoto.yfiles.drawing.RotatingEdgeLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class RotatingEdgeLabelModelParameterExtension extends MarkupExtension {
  /**
   * 0.5 by default, matching the declared default of the ratio accessors.
   */
  private double ratio = 0.5;
  private ILabelModel model;

  public RotatingEdgeLabelModelParameterExtension() {
  }

  public RotatingEdgeLabelModelParameterExtension(double ratio, ILabelModel model) {
    this.ratio = ratio;
    // The shared InteriorLabelModel.INSTANCE is stored as null, so passing that instance leaves
    // the model unset. setModel does not apply this mapping.
    this.model = model == InteriorLabelModel.INSTANCE ? null : model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  public final double getRatio() {
    return ratio;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  public final void setRatio(double ratio) {
    this.ratio = ratio;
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
    RotatingEdgeLabelModel model = this.model instanceof RotatingEdgeLabelModel ? (RotatingEdgeLabelModel) this.model : new RotatingEdgeLabelModel();
    return model.createRatio(this.getRatio());
  }
}
