package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILookup;

/**
 * An {@link ILabelCandidateDescriptor} that holds its penalties.
 */
public class LabelCandidateDescriptor implements ILabelCandidateDescriptor
{
  /**
   * The descriptor of candidates inside their owner: overlapping the owner is what they are for,
   * so nodes cost nothing.
   */
  static final LabelCandidateDescriptor INTERNAL_DESCRIPTOR = new LabelCandidateDescriptor(0, 1);

  /**
   * The descriptor of candidates outside their owner, which should not overlap nodes.
   */
  static final LabelCandidateDescriptor EXTERNAL_DESCRIPTOR = new LabelCandidateDescriptor(1, 1);

  /**
   * A context lookup that answers {@link ILabelCandidateDescriptor} with the descriptor of internal candidates.
   */
  static final ILookup INTERNAL_CONTEXT = new DescriptorContext(INTERNAL_DESCRIPTOR);

  /**
   * A context lookup that answers {@link ILabelCandidateDescriptor} with the descriptor of external candidates.
   */
  public static final ILookup EXTERNAL_CONTEXT = new DescriptorContext(EXTERNAL_DESCRIPTOR);

  /**
   * The context of candidates placed above or below their owner ({@link SandwichLabelModel}): they lie
   * outside it, so it answers the descriptor of external candidates.
   */
  public static final ILookup VisualGroup2 = EXTERNAL_CONTEXT;

  private final double nodeOverlapPenalty;
  private final double edgeOverlapPenalty;

  LabelCandidateDescriptor(double nodeOverlapPenalty, double edgeOverlapPenalty) {
    this.nodeOverlapPenalty = nodeOverlapPenalty;
    this.edgeOverlapPenalty = edgeOverlapPenalty;
  }

  public double getNodeOverlapPenalty() {
    return nodeOverlapPenalty;
  }

  public double getEdgeOverlapPenalty() {
    return edgeOverlapPenalty;
  }

  private static final class DescriptorContext implements ILookup
  {
    private final ILabelCandidateDescriptor descriptor;

    DescriptorContext(ILabelCandidateDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      return type == ILabelCandidateDescriptor.class ? (TLookup) descriptor : null;
    }
  }
}
