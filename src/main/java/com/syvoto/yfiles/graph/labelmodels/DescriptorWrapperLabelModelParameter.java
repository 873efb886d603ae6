package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.DescriptorWrapperLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Internal;

/**
 * The parameter used by {@link DescriptorWrapperLabelModel model} to pass model parameter data along
 * @see DescriptorWrapperLabelModel
 */
@Deprecated
@Internal
public class DescriptorWrapperLabelModelParameter
    implements ILabelModelParameter, IMarkupExtensionConverter
{
  private ILabelModelParameter innerParameter;
  /**
   * The owner is fixed at construction, so getModel and the descriptor always refer to the same
   * wrapper.
   */
  private final DescriptorWrapperLabelModel wrapperModel;

  final ILabelModelParameter getInnerParameter() {
    return innerParameter;
  }

  /**
   * The inner parameter is the only mutable field; changing it also changes geometry and support
   * answers.
   */
  final void setInnerParameter(ILabelModelParameter value) {
    innerParameter = value;
  }

  /**
   * Initializes a new instance of the {@link DescriptorWrapperLabelModelParameter} class.
   * @param innerParameter The parameter of the inner model.
   * @param wrapperModel The owning DescriptorWrapperLabelModel.
   */
  public DescriptorWrapperLabelModelParameter(ILabelModelParameter innerParameter, DescriptorWrapperLabelModel wrapperModel) {
    this.innerParameter = innerParameter;
    this.wrapperModel = wrapperModel;
  }

  final ILabelCandidateDescriptor getWrapperDescriptor() {
    // Read on each call, so later setDescriptor calls on the wrapper model are seen.
    return wrapperModel.getDescriptor();
  }

  /**
   * @see Specified by {@link ILabelModelParameter#getModel()}.
   */
  @Override
  public final ILabelModel getModel() {
    return wrapperModel;
  }

  /**
   * @see Specified by {@link ILabelModelParameter#supports(ILabel)}.
   */
  @Override
  public final boolean supports(ILabel label) {
    // Support is decided entirely by the wrapped parameter.
    return innerParameter.supports(label);
  }

  /**
   * @see Specified by {@link ILabelModelParameter#clone()}.
   */
  @Override
  public final DescriptorWrapperLabelModelParameter clone() {
    // Returns itself even though setInnerParameter can mutate it, so a change affects every
    // holder.
    return this;
  }


  @Override
  public final boolean canConvert(IWriteContext writeContext, Object value) {
    // Every value is accepted; convert ignores the value argument and writes this instance's
    // fields.
    return true;
  }

  @Override
  public final MarkupExtension convert(IWriteContext writeContext, Object value) {
    return new DescriptorWrapperLabelModelParameterExtension(innerParameter, wrapperModel);
  }
}
