package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * An entry of a {@link GenericLabelModelExtension}: a parameter of the generic label model together
 * with the descriptor of its candidate.
 */
@Deprecated
@GraphML(name = "GenericLabelModelParameterPair")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class GenericLabelModelParameterPair {
  private ILabelModelParameter parameter;
  private ILabelCandidateDescriptor descriptor;

  @XamlHelper
  public GenericLabelModelParameterPair() {
  }

  /**
   * Gets the parameter.
   */
  @GraphML(name = "Parameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModelParameter getParameter() {
    return parameter;
  }

  /**
   * Sets the parameter.
   */
  @GraphML(name = "Parameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setParameter(ILabelModelParameter value) {
    parameter = value;
  }

  /**
   * Gets the descriptor of the parameter's candidate.
   */
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelCandidateDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Sets the descriptor of the parameter's candidate.
   */
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDescriptor(ILabelCandidateDescriptor value) {
    descriptor = value;
  }
}
