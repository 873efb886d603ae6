/*
 * Reads descriptor wrapper label model parameters back from markup. Parameter and Model come in
 * through the setters or the two-argument constructor, and provideValue puts them back together as
 * a new DescriptorWrapperLabelModelParameter on each call, with no checks of its own.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.DescriptorWrapperLabelModel;
import com.syvoto.yfiles.graph.labelmodels.DescriptorWrapperLabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * GraphML markup for a parameter of a descriptor wrapper label model: the inner parameter and the wrapper model.
 */
@Deprecated
@GraphML(name = "DescriptorWrapperLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class DescriptorWrapperLabelModelParameterExtension extends MarkupExtension {
  /**
   * Parameter of the model that the wrapper wraps; it is null until it is set.
   */
  private ILabelModelParameter parameter;
  /**
   * Typed as the concrete wrapper model, unlike the composite extension, so markup can only hand
   * in a DescriptorWrapperLabelModel here.
   */
  private DescriptorWrapperLabelModel model;

  @XamlHelper
  public DescriptorWrapperLabelModelParameterExtension() {
  }

  /**
   * Takes the arguments in the same order that provideValue passes them on.
   */
  @XamlHelper
  public DescriptorWrapperLabelModelParameterExtension(ILabelModelParameter parameter, DescriptorWrapperLabelModel model) {
    this.parameter = parameter;
    this.model = model;
  }

  @GraphML(name = "Parameter")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ILabelModelParameter getParameter() {
    return parameter;
  }

  @GraphML(name = "Parameter")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setParameter(ILabelModelParameter value) {
    parameter = value;
  }

  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final DescriptorWrapperLabelModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setModel(DescriptorWrapperLabelModel value) {
    model = value;
  }

  /**
   * Wraps the inner parameter for the wrapper model again.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // The parameter goes first and the model second, which is the reverse of the composite
    // parameter's constructor; a null Model or Parameter is passed on unchanged.
    return new DescriptorWrapperLabelModelParameter(parameter, model);
  }
}
