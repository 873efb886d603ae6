/*
 * Wraps an edge label candidate so that it carries an ILabelCandidateDescriptor next to the
 * geometry inherited from EdgeLabelCandidate. Each constructor first lets the superclass build the
 * candidate, from either an oriented rectangle or a placement point with a dimension. It then
 * stores the descriptor and, when one is given, copies its node and edge overlap penalties into
 * the inherited penalty settings. The descriptor is fixed at construction and read back through
 * getDescriptor; with a null descriptor the penalties stay as the superclass constructor left
 * them.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;

/** 
 Extended {@link com.syvoto.yfiles.layout.EdgeLabelCandidate} that
 also exposes the {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor descriptor}
 of the candidate.
*/
public class ExtendedEdgeLabelCandidate extends EdgeLabelCandidate
{
  /** 
   The {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor} of this candidate. 
  */
  private ILabelCandidateDescriptor descriptor;


  /** 
   Constructs an edge label candidate using oriented layout information and a
   {@link com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor} containing
   overlap penalties.
   @param ownerLayout The layout information of the current candidate.
   @param modelParameter The model parameter for fast label placement algorithms.
   @param edgeLabelLayout The {@link com.syvoto.yfiles.layout.IEdgeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param allowRotations whether or not rotated label candidates should be calculated as well.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedEdgeLabelCandidate(YOrientedRectangle ownerLayout, Object modelParameter, IEdgeLabelLayout edgeLabelLayout, boolean allowRotations, ILabelCandidateDescriptor descriptor)
  {
    // All geometry and rotation handling come from the superclass, so this class adds nothing to
    // the candidate's shape or position.
    super(ownerLayout, modelParameter, edgeLabelLayout, allowRotations);
    // Stored even when null, so getDescriptor returns null for a candidate created without a
    // descriptor.
    setDescriptor(descriptor);
    // The penalties are read from the descriptor only here, at construction, so they reflect the
    // descriptor's values at that moment.
    if (descriptor != null) {
      // The super prefix calls the inherited setter directly, so an override of
      // setNodeOverlapPenalty in a subclass of this class is not invoked from here.
      super.setNodeOverlapPenalty(descriptor.getNodeOverlapPenalty());
      super.setEdgeOverlapPenalty(descriptor.getEdgeOverlapPenalty());
    }
  }

  /** 
   Constructs an edge label candidate using label dimension information
   without rotated candidates.
   @param preferredPlacementPoint The preferred placement point of the label
   candidate.
   @param invariantDimension The invariant dimension of the current candidate
   (input dimension).
   @param modelParameter The model parameter for fast label placement algorithms
   @param edgeLabelLayout The {@link com.syvoto.yfiles.layout.IEdgeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedEdgeLabelCandidate(YPoint preferredPlacementPoint, YDimension invariantDimension, Object modelParameter, IEdgeLabelLayout edgeLabelLayout, ILabelCandidateDescriptor descriptor)
  {
    // Passes false for rotation, so this constructor never computes rotated candidates. The
    // six-argument form below differs only in letting the caller choose.
    super(preferredPlacementPoint, invariantDimension, modelParameter, edgeLabelLayout, false);
    setDescriptor(descriptor);
    // Same penalty transfer as the other constructors; skipping it would leave the descriptor
    // attached but its penalties ignored.
    if (descriptor != null) {
      super.setNodeOverlapPenalty(descriptor.getNodeOverlapPenalty());
      super.setEdgeOverlapPenalty(descriptor.getEdgeOverlapPenalty());
    }
  }

  /** 
   Constructs an edge label candidate using label dimension information and
   layout information.
   @param preferredPlacementPoint The preferred placement point of the label
   candidate.
   @param invariantDimension The invariant dimension of the current candidate
   (input dimension).
   @param modelParameter The model parameter for fast label placement algorithms
   @param edgeLabelLayout The {@link com.syvoto.yfiles.layout.IEdgeLabelLayout}
   associated with the current candidate and the given model parameter.
   @param allowRotations whether or not rotated label candidates should be calculated as well.
   @param descriptor additional information about the label candidate; if not <code>null</code>,
   its node and edge overlap penalties are applied to this candidate.
  */
  public ExtendedEdgeLabelCandidate(YPoint preferredPlacementPoint, YDimension invariantDimension, Object modelParameter, IEdgeLabelLayout edgeLabelLayout, boolean allowRotations, ILabelCandidateDescriptor descriptor)
  {
    // The caller's allowRotations flag goes straight to the superclass, which decides whether
    // rotated candidates are produced.
    super(preferredPlacementPoint, invariantDimension, modelParameter, edgeLabelLayout, allowRotations);
    setDescriptor(descriptor);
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
    // Returns the descriptor exactly as passed to the constructor, which may be null.
    return descriptor;
  }

  /** 
   Sets descriptor, the additional information of this candidate.
  */
  private void setDescriptor(ILabelCandidateDescriptor value)
  {
    // Private and called only from the constructors, so a candidate's descriptor cannot be
    // replaced after it is built.
    descriptor = value;
  }
}
