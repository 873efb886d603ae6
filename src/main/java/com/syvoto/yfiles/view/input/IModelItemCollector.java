package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;

/**
 * Collects the items that an input mode changes, such as the bends that a drag moves along with
 * the dragged items.
 */
public interface IModelItemCollector {
  /**
   * Adds an item that the input mode changes.
   */
  void add(IModelItem item);
}
