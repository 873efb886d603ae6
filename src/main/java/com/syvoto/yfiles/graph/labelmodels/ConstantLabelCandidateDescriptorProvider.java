package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;

/**
 * An {@link ILabelCandidateDescriptorProvider} that gives the same descriptor for every label and parameter.
 */
public class ConstantLabelCandidateDescriptorProvider implements ILabelCandidateDescriptorProvider
{
  /**
   * Provides the descriptor of candidates inside their owner.
   */
  static final ConstantLabelCandidateDescriptorProvider INTERNAL_DESCRIPTOR_PROVIDER =
      new ConstantLabelCandidateDescriptorProvider(LabelCandidateDescriptor.INTERNAL_DESCRIPTOR);

  /**
   * Provides the descriptor of candidates outside their owner.
   */
  public static final ConstantLabelCandidateDescriptorProvider EXTERNAL_DESCRIPTOR_PROVIDER =
      new ConstantLabelCandidateDescriptorProvider(LabelCandidateDescriptor.EXTERNAL_DESCRIPTOR);

  private final ILabelCandidateDescriptor descriptor;

  ConstantLabelCandidateDescriptorProvider(ILabelCandidateDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public ILabelCandidateDescriptor getDescriptor(ILabel label, ILabelModelParameter parameter) {
    return descriptor;
  }
}
