package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

/**
 * Interface for services that customize how orthogonal edges are handled while editing.
 */
public interface IOrthogonalEdgeHelper {
  /**
   * Get the {@link SegmentOrientation orientation} of the given edge segment of the edge.
   * @param context The context.
   * @param edge The edge in question.
   * @param segmentIndex The index of the segment in question.
   * @return The orientation for the edge segment.
   */
  public SegmentOrientation getSegmentOrientation(IInputModeContext context, IEdge edge, int segmentIndex);

  /**
   * Gets whether the segment at the source or at the target end of the edge can be moved.
   * @param context The context.
   * @param edge The edge in question.
   * @param atSource Whether we are interested in the segment at the source or not.
   */
  public boolean canBeMoved(IInputModeContext context, IEdge edge, boolean atSource);

  /**
   * Gets whether the edge is edited orthogonally.
   * @param context The context.
   * @param edge The edge in question.
   */
  public boolean isOrthogonallyEdited(IInputModeContext context, IEdge edge);

  /**
   * Cleans up the edge's path.
   * @param context The context.
   * @param graph The current graph instance.
   * @param edge The edge in question.
   */
  public void cleanUpEdge(IInputModeContext context, IGraph graph, IEdge edge);
}
