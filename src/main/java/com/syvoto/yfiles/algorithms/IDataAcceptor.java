package com.syvoto.yfiles.algorithms;

/**
 * Write access to data that is associated with objects, typically nodes or edges.
 */
public interface IDataAcceptor {
  void set(Object dataHolder, Object value);

  void setInt(Object dataHolder, int value);

  void setDouble(Object dataHolder, double value);

  void setBool(Object dataHolder, boolean value);
}
