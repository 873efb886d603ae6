/*
 * Builds a parameter of an InteriorLabelModel from its position and, optionally, the model. The
 * shared model of InteriorLabelModel.CENTER is stored as no model, so only another model is kept.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.InteriorLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class InteriorLabelModelParameterExtension extends MarkupExtension
{
  private InteriorLabelModel.Position position = InteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  public InteriorLabelModelParameterExtension()
  {
  }

  public InteriorLabelModelParameterExtension(final InteriorLabelModel.Position position, final ILabelModel model)
  {
    this.position = position;
    this.model = model == InteriorLabelModel.CENTER.getModel() ? null : model;
  }

  public final InteriorLabelModel.Position getPosition()
  {
    return position;
  }

  public final void setPosition(final InteriorLabelModel.Position position)
  {
    this.position = position;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel()
  {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(final ILabelModel model)
  {
    this.model = model;
  }

  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // Only an InteriorLabelModel can create the parameter; without one the shared instance does.
    InteriorLabelModel labelModel = model instanceof InteriorLabelModel ? (InteriorLabelModel) model : InteriorLabelModel.INSTANCE;
    return labelModel.createParameter(position);
  }
}
