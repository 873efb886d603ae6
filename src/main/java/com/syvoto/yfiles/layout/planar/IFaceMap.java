package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.IDataProvider;

/**
 * A Data Provider containing some user data for each Face
 * of a Planarization.
 */
@Deprecated
@Internal
public interface IFaceMap extends IDataProvider
{
  /**
   * Associates the data item with the given face
   */
  void set(Face face, Object boxedValue);

  /**
   * Associates the data item with the given face
   */
  void setBool(Face face, boolean value);

  /**
   * Associates the data item with the given face
   */
  void setDouble(Face face, double value);

  /**
   * Associates the data item with the given face
   */
  void setInt(Face face, int value);
}
