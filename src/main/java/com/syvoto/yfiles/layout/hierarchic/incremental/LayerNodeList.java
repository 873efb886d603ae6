/*
 * A YList of layer entries that also carries one double, mhd, which callers can store alongside
 * the list.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.util.Enumerable;
import com.syvoto.yfiles.algorithms.YList;

/**
* List that holds an additional value.
*/
class LayerNodeList extends YList implements Enumerable<Object> {
  /**
   * The additional value held by this list.
   */
  public double mhd;


  /**
   * Returns whether the list has no elements.
   */
  @Override
  public final boolean isEmpty() {
    return size() <= 0;
  }

}
