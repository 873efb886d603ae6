package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.markup.common.CompositeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Internal;

/**
 * A specialized parameter implementation that is used by the CompositeLabelModel and wraps the parameter of one of its contained models.
 */
@Deprecated
@Internal
@XamlHelper
public class CompositeModelParameter implements ILabelModelParameter, IMarkupExtensionConverter
{
  private final ILabelModel model;
  private final ILabelModelParameter innerParameter;

  /**
   * Creates a new instance of a composite label model parameter
   * @param model the corresponding label model for this parameter
   * @param innerParameter the inner parameter
   */
  public CompositeModelParameter(ILabelModel model, ILabelModelParameter innerParameter) {
    // Neither argument is checked; a null inner parameter fails later in supports, getParameter
    // users or convert.
    this.model = model;
    this.innerParameter = innerParameter;
  }

  /**
   * Gets the label model that this parameter instance belongs to.
   */
  @Override
  public final ILabelModel getModel() {
    return this.model;
  }


  /**
   * Checks whether the composite label model supports the provided label.
   * <p>
   * The composite label model supports the label, if the parameter
   * it contains can successfully place the label
   * </p>
   * @param label the label to check
   * @return <code>true</code> iff the model supports placing the provided label.
   */
  @Override
  public final boolean supports(ILabel label) {
    // Support is decided entirely by the wrapped parameter.
    return innerParameter.supports(label);
  }


  /**
   * Gets the inner label placement parameter.
   */
  public final ILabelModelParameter getParameter() {
    return innerParameter;
  }

  /**
   * Returns this as this instance is immutable.
   * @return the instance this method is called upon
   */
  @Override
  public final CompositeModelParameter clone() {
    // Both fields are final and never reassigned, so sharing the instance is equivalent to a copy.
    return this;
  }

  @Override
  public final boolean canConvert(IWriteContext writeContext, Object value) {
    // Every value is accepted; convert ignores the value argument and always writes this instance.
    return true;
  }

  @Override
  public final MarkupExtension convert(IWriteContext writeContext, Object value) {
    return new CompositeLabelModelParameterExtension(innerParameter, this.model);
  }
}
