package com.syvoto.util;

/**
 * An object that holds resources that must be released when it is no longer used.
 */
public interface Disposable {
  /**
   * Releases the resources of this object.
   */
  void dispose();
}
