/*
 * Reads composite label model parameters back from markup. The markup sets Parameter and Model
 * through the setters, or code uses the two-argument constructor, and provideValue combines the
 * two into a new CompositeModelParameter on each call.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.CompositeModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * GraphML markup for a parameter of a composite label model: the inner parameter and the composite model.
 */
@Deprecated
@GraphML(name = "CompositeLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class CompositeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Parameter of one of the composite's inner models; it stays null until the markup or the
   * constructor sets it.
   */
  private ILabelModelParameter parameter;
  /**
   * Composite model that the rebuilt parameter belongs to; it has no default value.
   */
  private ILabelModel model;

  @XamlHelper
  public CompositeLabelModelParameterExtension() {
  }

  @XamlHelper
  public CompositeLabelModelParameterExtension(ILabelModelParameter parameter, ILabelModel model) {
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
  public final ILabelModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * Wraps the inner parameter for the composite model again.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // The model goes first here, although the constructor takes the parameter first. Neither value
    // is checked, so a null read from markup is passed on as it is.
    return new CompositeModelParameter(model, parameter);
  }
}
