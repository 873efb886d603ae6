package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Tangent;

/**
 * The geometry of the path of an edge, made of segments.
 */
public interface IPathGeometry
{
  /**
   * Returns the point and direction at the ratio along the whole path, or <code>null</code>.
   */
  Tangent getTangent(double ratio);

  /**
   * Returns the point and direction at the ratio along the segment, or <code>null</code>.
   */
  Tangent getTangent(int segmentIndex, double ratio);

  /**
   * Gets the number of segments of the path.
   */
  int getSegmentCount();

  /**
   * Returns the path, or <code>null</code>.
   */
  GeneralPath getPath();
}
