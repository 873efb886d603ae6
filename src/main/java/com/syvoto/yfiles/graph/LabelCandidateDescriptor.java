package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.support.Lookups;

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
   * A lookup that answers {@link ILabelCandidateDescriptor} with the descriptor of internal candidates.
   */
  public static final ILookup INTERNAL_DESCRIPTOR_LOOKUP = Lookups.single(INTERNAL_DESCRIPTOR, ILabelCandidateDescriptor.class);

  /**
   * A lookup that answers {@link ILabelCandidateDescriptor} with the descriptor of external candidates.
   */
  public static final ILookup EXTERNAL_DESCRIPTOR_LOOKUP = Lookups.single(EXTERNAL_DESCRIPTOR, ILabelCandidateDescriptor.class);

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
}
