package com.syvoto.yfiles.view;

/**
 * Drawing of port candidates during input: the keys of the candidate drawings in the graph
 * resources.
 */
public class DefaultPortCandidateDescriptor {
  public static final ResourceKey CANDIDATE_DRAWING_VALID_FOCUSED_KEY = new ResourceKey(DefaultPortCandidateDescriptor.class, "CandidateDrawingValidFocusedKey");
  public static final ResourceKey CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY = new ResourceKey(DefaultPortCandidateDescriptor.class, "CandidateDrawingValidNonFocusedKey");
  public static final ResourceKey CANDIDATE_DRAWING_INVALID_FOCUSED_KEY = new ResourceKey(DefaultPortCandidateDescriptor.class, "CandidateDrawingInvalidFocusedKey");
  public static final ResourceKey CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY = new ResourceKey(DefaultPortCandidateDescriptor.class, "CandidateDrawingInvalidNonFocusedKey");
}
