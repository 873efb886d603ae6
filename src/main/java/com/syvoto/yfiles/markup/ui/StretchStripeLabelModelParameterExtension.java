/*
 * Builds a label model parameter for a stretch stripe from a stored position and an optional
 * model, for use as a markup extension. The position defaults to NORTH and the model to null.
 * provideValue creates the parameter on the stored model when it is a StretchStripeLabelModel, and
 * on the shared INSTANCE in every other case. The properties may be set in any order before
 * provideValue is called. The serviceProvider argument is never read.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.StretchStripeLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * Extension class that allows to create {@link ILabelModelParameter} instances from the
 * {@link StretchStripeLabelModel} given by the {@linkplain #getModel() model argument} or from the
 * shared instance of {@link StretchStripeLabelModel}.
 * @see StretchStripeLabelModel
 */
@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class StretchStripeLabelModelParameterExtension extends MarkupExtension
{
  /**
   * Starts at NORTH, so an instance built with the no-argument constructor and no setter calls
   * still yields a parameter.
   */
  private StretchStripeLabelModel.Position position = StretchStripeLabelModel.Position.NORTH;
  /**
   * Null selects the shared instance. provideValue also treats any model that is not a
   * StretchStripeLabelModel as if it were null.
   */
  private ILabelModel model;


  /**
   * Leaves position at NORTH and model null until the setters are called.
   */
  public StretchStripeLabelModelParameterExtension() {
  }
  /**
   * Creates a label model parameter extension for the given position, using the shared instance of
   * {@link StretchStripeLabelModel} as the model.
   * @param position The position of the label on the stripe.
   */
  public StretchStripeLabelModelParameterExtension(StretchStripeLabelModel.Position position)
  {
    this.position = position;
  }

  /**
   * Creates a label model parameter extension for the given position and model. The shared instance
   * of {@link StretchStripeLabelModel} is not stored as the model.
   * @param position The position of the label on the stripe.
   * @param model The model where this parameter is used.
   */
  public StretchStripeLabelModelParameterExtension(StretchStripeLabelModel.Position position,
    ILabelModel model)
  {
    this.position = position;
    // Passing the shared instance stores null instead. provideValue maps null back to that same
    // instance, so the result does not change, and getModel reports null.
    this.model = model == StretchStripeLabelModel.INSTANCE ? null : model;
  }

  /**
   * Gets the position of the label on the stripe.
   */
  public final StretchStripeLabelModel.Position getPosition()
  {
    return position;
  }
  /**
   * Sets the position of the label on the stripe.
   */
  public final void setPosition(StretchStripeLabelModel.Position value)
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
    // Unlike the two-argument constructor, this stores the shared instance as given. provideValue
    // produces the same parameter either way.
    model = value;
  }

  /**
   * Returns an {@link ILabelModelParameter} instance for the {@linkplain #getModel() given model}
   * if it is a {@link StretchStripeLabelModel}, or for the shared instance of
   * {@link StretchStripeLabelModel} otherwise. The parameter is created according to the extension's
   * {@link #getPosition()} property.
   * @param serviceProvider A provider that provides services for the markup extension.
   * @return An {@link ILabelModelParameter} instance for the model.
   */
  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // The type test is evaluated twice: once for the check and once for the call. For example, a
    // model of some other ILabelModel type fails the test, so the parameter comes from INSTANCE
    // with the current position. The position is passed on as stored, even if it is null.
    return (model instanceof StretchStripeLabelModel ? (StretchStripeLabelModel)model : null) != null ? (model instanceof StretchStripeLabelModel ? (StretchStripeLabelModel)model : null).createParameter(position) : StretchStripeLabelModel.INSTANCE.createParameter(position);
  }
}
