package com.syvoto.yfiles.utils;

/**
 * Interface for objects that can create a copy of themselves.
 */
public interface ICloneable {
  /**
   * Creates a copy of this object.
   * @return the copy
   */
  Object clone();
}
