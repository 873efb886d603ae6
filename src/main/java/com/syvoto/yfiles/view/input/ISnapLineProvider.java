package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;

/**
 * Adds the snap lines of an item that stays in place while others are dragged.
 */
public interface ISnapLineProvider {
  /**
   * Adds the snap lines of the given item to the arguments.
   * @param context the snap context that collects the lines
   * @param args the arguments that take the lines
   * @param item the item whose lines are added
   */
  void addSnapLines(GraphSnapContext context, CollectGraphSnapLinesEventArgs args, IModelItem item);
}
