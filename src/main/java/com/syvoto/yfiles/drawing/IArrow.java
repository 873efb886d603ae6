package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;

/**
 * An arrow at an end of an edge.
 */
public interface IArrow {
  /**
   * Returns the length of the arrow along the edge path, from its tip to where the path meets it.
   */
  double getLength();

  /**
   * Returns how much the edge path is cut off at the node's outline before the arrow is placed.
   */
  double getCropLength();

  /**
   * Returns the creator of the arrow's visual.
   * @param edge the edge
   * @param atSource whether the arrow sits at the source end
   * @param anchor the tip of the arrow
   * @param direction the direction the arrow points to, as a unit vector
   */
  IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD anchor, PointD direction);

  /**
   * Returns the bounds of the arrow.
   * @param edge the edge
   * @param atSource whether the arrow sits at the source end
   * @param anchor the tip of the arrow
   * @param direction the direction the arrow points to, as a unit vector
   */
  IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD anchor, PointD direction);
}
