/*
 * Wraps a node label candidate so that it keeps the ILabelCandidateDescriptor it was created from,
 * next to the geometry computed by NodeLabelCandidate. Every constructor delegates the shape to
 * the superclass, using either an oriented rectangle or a preferred coordinate with an invariant
 * dimension. It then records the descriptor and, if it is not null, transfers the descriptor's
 * node and edge overlap penalties into the inherited penalty fields. Node and edge label
 * candidates are handled identically, so changes to the penalty transfer usually belong in both
 * classes.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;

/** 
 Extended {@link com.syvoto.yfiles.layout.NodeLabelCandidate} class that also exposes the
 {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor descriptor}
 of the candidate.
*/
public class ExtendedNodeLabelCandidate extends NodeLabelCandidate
{
  /** 
   The {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor} of this candidate. 
  */
  private ILabelCandidateDescriptor descriptor;


  /** 
   Constructs a node label candidate using oriented layout information and a
   {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor} containing
   overlap penalties.
   @param ownerLayout The layout information of the current candidate.
   @param modelParameter The model parameter for fast label placement algorithms.
   @param nodeLabelLayout The {@link com.syvoto.yfiles.layout.INodeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param allowRotations whether or not rotated label candidates should be calculated as well.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedNodeLabelCandidate(YOrientedRectangle ownerLayout, Object modelParameter, INodeLabelLayout nodeLabelLayout, boolean allowRotations, ILabelCandidateDescriptor descriptor)
  {
    // The superclass builds the candidate from the oriented rectangle and decides about rotated
    // variants; nothing here alters that geometry.
    super(ownerLayout, modelParameter, nodeLabelLayout, allowRotations);
    // Recorded before the null check, so even a null descriptor is what getDescriptor later
    // reports.
    setDescriptor(descriptor);
    // Without a descriptor the penalty setters are skipped, and the candidate keeps whatever
    // penalties the superclass constructor gave it.
    if (descriptor != null) {
      // Calling the superclass setter explicitly bypasses any override of it in further
      // subclasses.
      super.setNodeOverlapPenalty(descriptor.getNodeOverlapPenalty());
      super.setEdgeOverlapPenalty(descriptor.getEdgeOverlapPenalty());
    }
  }

  /** 
   Constructs a node label candidate using label dimension information
   without rotated candidates.
   @param preferredPlacementCoordinate The preferred placement point of the label
   candidate.
   @param invariantDimension The invariant dimension of the current candidate (input dimension).
   @param modelParameter The model parameter for fast label placement algorithms
   @param nodeLabelLayout The {@link com.syvoto.yfiles.layout.INodeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedNodeLabelCandidate(YPoint preferredPlacementCoordinate, YDimension invariantDimension, Object modelParameter, INodeLabelLayout nodeLabelLayout, ILabelCandidateDescriptor descriptor)
  {
    // Rotation is hard-coded to false, so candidates from this constructor are never rotated,
    // whatever the label model allows.
    super(preferredPlacementCoordinate, invariantDimension, modelParameter, nodeLabelLayout, false);
    setDescriptor(descriptor);
    // Penalties come from the descriptor once, here, and are not re-read if the descriptor later
    // reports other values.
    if (descriptor != null) {
      super.setNodeOverlapPenalty(descriptor.getNodeOverlapPenalty());
      super.setEdgeOverlapPenalty(descriptor.getEdgeOverlapPenalty());
    }
  }

  /** 
   Constructs a node label candidate using label dimension information and
   layout information.
   @param preferredPlacementCoordinate The preferred placement point of the label
   candidate.
   @param invariantDimension The invariant dimension of the current candidate
   (input dimension).
   @param modelParameter The model parameter for fast label placement algorithms
   @param nodeLabelLayout The {@link com.syvoto.yfiles.layout.INodeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param allowRotations whether or not rotated label candidates should be calculated as well.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedNodeLabelCandidate(YPoint preferredPlacementCoordinate, YDimension invariantDimension, Object modelParameter, INodeLabelLayout nodeLabelLayout, boolean allowRotations, ILabelCandidateDescriptor descriptor)
  {
    // Identical to the previous constructor except that the caller decides whether rotated
    // candidates are calculated.
    super(preferredPlacementCoordinate, invariantDimension, modelParameter, nodeLabelLayout, allowRotations);
    setDescriptor(descriptor);
    // The edge overlap penalty is copied too, because a node label can also overlap edges.
    if (descriptor != null) {
      super.setNodeOverlapPenalty(descriptor.getNodeOverlapPenalty());
      super.setEdgeOverlapPenalty(descriptor.getEdgeOverlapPenalty());
    }
  }

  /** 
   Gets descriptor, the additional information about the label candidate.
   @see com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor
  */
  public final ILabelCandidateDescriptor getDescriptor()
  {
    // May return null when the candidate was constructed without a descriptor, so callers must
    // check before using it.
    return descriptor;
  }

  /** 
   Sets descriptor, the additional information of this candidate.
  */
  private void setDescriptor(ILabelCandidateDescriptor value)
  {
    // Only the constructors call this private setter, which keeps the descriptor constant for the
    // candidate's lifetime.
    descriptor = value;
  }
}
