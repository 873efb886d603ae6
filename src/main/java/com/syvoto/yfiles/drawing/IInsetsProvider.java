package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.InsetsD;

/**
 * Tells the insets of an item, e.g. the space a node keeps free around its interior labels.
 * @param <T> the type of the item
 */
public interface IInsetsProvider<T> {
  /**
   * Returns the insets of the item.
   * @param item the item
   * @return the insets
   */
  InsetsD getInsets(T item);
}
