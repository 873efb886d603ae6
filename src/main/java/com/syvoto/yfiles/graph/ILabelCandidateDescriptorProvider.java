package com.syvoto.yfiles.graph;

/**
 * Provides the {@link ILabelCandidateDescriptor} for a label placed with a given parameter.
 * Label models offer it through their lookup.
 */
public interface ILabelCandidateDescriptorProvider
{
  /**
   * Gets the descriptor of <code>label</code> placed with <code>parameter</code>.
   * @param label The label.
   * @param parameter The parameter of the candidate.
   */
  ILabelCandidateDescriptor getDescriptor(ILabel label, ILabelModelParameter parameter);
}
