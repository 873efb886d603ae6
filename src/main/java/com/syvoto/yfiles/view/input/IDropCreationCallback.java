package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;

/**
 * Creates the item for a drop, from the dragged item, at the drop location.
 * @param <T> the type of the dropped item.
 */
public interface IDropCreationCallback<T> {
  /**
   * Creates the item for the drop in the graph.
   * @param context the context of the drop input mode
   * @param graph the graph the item is created in
   * @param draggedItem the dragged item
   * @param dropTarget the item the drop is on, or <code>null</code>
   * @param dropLocation the location of the drop
   * @return the created item, or <code>null</code> if nothing was created
   */
  T createItem(IInputModeContext context, IGraph graph, T draggedItem, IModelItem dropTarget, PointD dropLocation);
}
