/*
 * Pairs a label model with one of its parameters and wraps the pair in a CompositeModelParameter
 * when the markup value is requested. Both values are plain references set through the constructor
 * or the setters; nothing is copied or validated. The model decides whether any parameter is
 * produced at all.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.CompositeModelParameter;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class CompositeLabelModelParameterExtension extends MarkupExtension
{

  /**
   * Passed to CompositeModelParameter as is, without checking that it belongs to the model.
   */
  private ILabelModelParameter parameter;
  private ILabelModel model;

  /**
   * Creates a new instance of {@link CompositeLabelModelParameterExtension}.
   */
  public CompositeLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>CompositeLabelModelParameterExtension</code>.
   * @param parameter the <code>parameter</code> to set.
   * @param model the <code>model</code> to set.
   */
  public CompositeLabelModelParameterExtension(final ILabelModelParameter parameter, final ILabelModel model)
  {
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

  public final ILabelModel getModel()
  {
    return model;
  }

  public final void setModel(final ILabelModel model)
  {
    this.model = model;
  }

  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // A null model always yields null, whatever the parameter holds. A non-null model is wrapped
    // even when the parameter is null. Each call creates a new CompositeModelParameter.
    return model == null ? null : new CompositeModelParameter(model, parameter);
  }
}
