package com.syvoto.yfiles.algorithms;

/**
 * Read access to data that is associated with objects, typically nodes or edges.
 */
public interface IDataProvider {
  Object get(Object dataHolder);

  int getInt(Object dataHolder);

  double getDouble(Object dataHolder);

  boolean getBool(Object dataHolder);
}
