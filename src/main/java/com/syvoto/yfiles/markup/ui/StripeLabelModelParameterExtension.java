/*
 * Produces a stripe label model parameter from a stored position and an optional model, as a
 * markup extension. The position starts as NORTH and the model as null. provideValue uses the
 * stored model only when it is a StripeLabelModel and otherwise falls back to the shared INSTANCE.
 * The setters may run in any order before provideValue, and the service provider is ignored.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.StripeLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * Extension class that allows to create {@link ILabelModelParameter} instances from the
 * {@link StripeLabelModel} given by the {@linkplain #getModel() model argument} or from the shared
 * instance of {@link StripeLabelModel}.
 * @see StripeLabelModel
 */
@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class StripeLabelModelParameterExtension extends MarkupExtension
{
  /**
   * NORTH is the default, so a freshly built extension already produces a parameter.
   */
  private StripeLabelModel.Position position = StripeLabelModel.Position.NORTH;
  /**
   * Null means the shared StripeLabelModel instance. A model of any other type behaves the same
   * way in provideValue.
   */
  private ILabelModel model;


  /**
   * Position stays NORTH and model stays null until set.
   */
  public StripeLabelModelParameterExtension() {
  }
  /**
   * Creates a label model parameter extension for the given position, using the shared instance of
   * {@link StripeLabelModel} as the model.
   * @param position The position of the label on the stripe.
   */
  public StripeLabelModelParameterExtension(StripeLabelModel.Position position)
  {
    this.position = position;
  }

  /**
   * Creates a label model parameter extension for the given position and model. The shared instance
   * of {@link StripeLabelModel} is not stored as the model.
   * @param position The position of the label on the stripe.
   * @param model The model where this parameter is used.
   */
  public StripeLabelModelParameterExtension(StripeLabelModel.Position position, ILabelModel model)
  {
    this.position = position;
    // The shared instance is normalized to null. The parameter is still created on that instance,
    // and getModel returns null.
    this.model = model == StripeLabelModel.INSTANCE ? null : model;
  }

  /**
   * Gets the position of the label on the stripe.
   */
  public final StripeLabelModel.Position getPosition()
  {
    return position;
  }
  /**
   * Sets the position of the label on the stripe.
   */
  public final void setPosition(StripeLabelModel.Position value)
  {
    position = value;
  }

  /**
   * Gets the model used for creating the label parameter.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel()
  {
    return model;
  }
  /**
   * Sets the model used for creating the label parameter.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel value)
  {
    // No normalization happens here: the shared instance is kept as given, which gives the same
    // provideValue result.
    model = value;
  }

  /**
   * Returns an {@link ILabelModelParameter} instance for the {@linkplain #getModel() given model}
   * if it is a {@link StripeLabelModel}, or for the shared instance of {@link StripeLabelModel}
   * otherwise. The parameter is created according to the extension's {@link #getPosition()}
   * property.
   * @param serviceProvider A provider that provides services for the markup extension.
   * @return An {@link ILabelModelParameter} instance for the model.
   */
  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // Example: with a model that is not a StripeLabelModel, both type tests yield null, so
    // INSTANCE.createParameter(position) is called. Only a StripeLabelModel is used directly.
    return (model instanceof StripeLabelModel ? (StripeLabelModel)model : null) != null ? (model instanceof StripeLabelModel ? (StripeLabelModel)model : null).createParameter(position) : StripeLabelModel.INSTANCE.createParameter(position);
  }
}
