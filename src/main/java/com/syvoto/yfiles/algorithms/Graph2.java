package com.syvoto.yfiles.algorithms;

/**
 * A sequence of graph objects whose data arrays a {@link MapIdRegistry} manages.
 */
interface Graph2 {
  /**
   * Returns the first object, or <code>null</code> if there is none.
   */
  GraphObject firstObject();

  /**
   * Returns the object after <code>obj</code>, or <code>null</code> if <code>obj</code> is the last.
   */
  GraphObject nextObject(GraphObject obj);
}
