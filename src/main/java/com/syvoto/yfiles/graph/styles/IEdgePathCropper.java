package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.IEdge;

/**
 * Crops the path of an edge at the outline of its source or target.
 */
public interface IEdgePathCropper
{
  /**
   * Crops the path at one end of the edge.
   * @param edge the edge
   * @param atSource whether to crop at the source end, else at the target end
   * @param arrow the arrow at that end
   * @param path the path to crop
   * @return the cropped path
   */
  GeneralPath cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, GeneralPath path);
}
