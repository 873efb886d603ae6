/*
 * Combines a DescriptorWrapperLabelModel with a wrapped label parameter into a
 * DescriptorWrapperLabelModelParameter. Both references are set through the constructor or the
 * setters and stored without copying. provideValue produces a new parameter on each call, or null
 * when no model is set.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.DescriptorWrapperLabelModel;
import com.syvoto.yfiles.drawing.DescriptorWrapperLabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class DescriptorWrapperLabelModelParameterExtension extends MarkupExtension
{
  /**
   * Typed as DescriptorWrapperLabelModel rather than a general ILabelModel, so markup can only
   * supply this model type.
   */
  private DescriptorWrapperLabelModel model;
  private ILabelModelParameter parameter;

  /**
   * Creates a new instance of {@link DescriptorWrapperLabelModelParameterExtension}.
   */
  public DescriptorWrapperLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>DescriptorWrapperLabelModelParameterExtension</code>.
   * @param parameter the <code>parameter</code> to set.
   * @param model the <code>model</code> to set.
   */
  public DescriptorWrapperLabelModelParameterExtension(final ILabelModelParameter parameter, final DescriptorWrapperLabelModel model)
  {
    // The constructor takes the parameter before the model, which is the same order
    // DescriptorWrapperLabelModelParameter expects.
    this.parameter = parameter;
    this.model = model;
  }

  public final ILabelModelParameter getParameter()
  {
    return parameter;
  }

  public final void setParameter(final ILabelModelParameter parameter)
  {
    this.parameter = parameter;
  }

  public final DescriptorWrapperLabelModel getModel()
  {
    return model;
  }

  public final void setModel(final DescriptorWrapperLabelModel model)
  {
    this.model = model;
  }

  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // A missing model yields null instead of a parameter. A present model is combined with the
    // parameter even when the parameter is null.
    return model == null ? null : new DescriptorWrapperLabelModelParameter(parameter, model);
  }
}
