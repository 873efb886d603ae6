package com.syvoto.yfiles.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.graph.IEdge;

/**
 * Crops the path of an edge at one of its ends, e.g. where it enters the outline of the port's
 * node and by the length of the arrow there. Ports offer it in their lookup.
 */
public interface IEdgeIntersectionCalculator {
  /**
   * Crops the path at one end.
   * @param edge the edge
   * @param atSource whether the source end is cropped
   * @param arrow the arrow at that end
   * @param path the path, replaced by the cropped path
   */
  void cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, ObjectReference<GeneralPath> path);
}
