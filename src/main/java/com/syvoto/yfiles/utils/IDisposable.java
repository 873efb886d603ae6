package com.syvoto.yfiles.utils;

/**
 * Interface for objects that hold resources which must be released explicitly.
 */
public interface IDisposable {
  /**
   * Releases the resources held by this object.
   */
  void dispose();
}
