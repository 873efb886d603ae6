/*
 * Builds a label parameter that places a label outside its owner on one of the sides or corners
 * named by ExteriorLabelModel.Position. The model is optional. When it is null, or not an
 * ExteriorLabelModel, the model behind ExteriorLabelModel.NORTH is used. The two-argument
 * constructor stores that same default model as null, so the field then matches its declared
 * default value.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.ExteriorLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class ExteriorLabelModelParameterExtension extends MarkupExtension
{

  /**
   * Defaults to NORTH, so a bare extension places its label above its owner.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  /**
   * Creates a new instance of {@link ExteriorLabelModelParameterExtension}.
   */
  public ExteriorLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>ExteriorLabelModelParameterExtension</code>.
   * @param position the <code>position</code> to set.
   */
  public ExteriorLabelModelParameterExtension(final ExteriorLabelModel.Position position)
  {
    this.position = position;
  }

  /**
   * Creates a new instance of <code>ExteriorLabelModelParameterExtension</code>.
   * @param position the <code>position</code> to set.
   * @param model the <code>model</code> to set.
   */
  public ExteriorLabelModelParameterExtension(final ExteriorLabelModel.Position position, final ILabelModel model)
  {
    this.position = position;
    // If the given model is the very instance behind ExteriorLabelModel.NORTH, null is stored
    // instead. provideValue falls back to that same instance, so the result does not change. Only
    // this constructor normalizes the model; setModel stores any value as given.
    this.model = model == ExteriorLabelModel.NORTH.getModel() ? null : model;
  }

  public final ExteriorLabelModel.Position getPosition()
  {
    return position;
  }

  public final void setPosition(final ExteriorLabelModel.Position position)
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
    ExteriorLabelModel labelModel = null;
    // A model that is not an ExteriorLabelModel cannot create a parameter from a Position and is
    // treated as if none had been set.
    if (model instanceof ExteriorLabelModel) {
        labelModel =  (ExteriorLabelModel)model;
    }

    if (labelModel == null) {
      // The default model is taken from the NORTH constant's own model, so parameters created
      // without a model share the model used by ExteriorLabelModel's predefined parameters.
      labelModel =  (ExteriorLabelModel)ExteriorLabelModel.NORTH.getModel();
    }
    // For example, position SOUTH with no model yields a parameter of the default exterior model
    // that places the label below its owner.
    return labelModel.createParameter(position);
  }
}
