package com.syvoto.yfiles.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.geometry.PointD;

/**
 * The path of an edge, made of segments.
 */
public interface IPathGeometry {
  /**
   * Finds the point and the tangent at the given ratio of the whole path.
   * @return whether the ratio lies on the path
   */
  boolean getTangent(double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent);

  /**
   * Finds the point and the tangent at the given ratio of a segment.
   * @return whether the ratio lies on the segment
   */
  boolean getTangent(int segmentIndex, double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent);

  /**
   * Returns the number of segments.
   */
  int getSegmentCount();

  /**
   * Returns the path.
   */
  GeneralPath getPath();
}
