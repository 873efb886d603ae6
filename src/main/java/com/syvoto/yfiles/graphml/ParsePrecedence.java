package com.syvoto.yfiles.graphml;

/**
 * When an input handler reads its data relative to the element that owns the data.
 */
public enum ParsePrecedence {
  /**
   * The data is read before the owner is created.
   */
  BEFORE_OWNER
}
