/*
 * Keeps which items of one graph are selected by passing every query, change and listener call on
 * to a DefaultSelectionModel. setGraph ties that model to the current graph. It watches a
 * GraphItemCollection of the graph, so that items removed from the graph are handed to the model's
 * removeDomainItem. It also sets the model's domain test to membership in that graph. Setting no
 * graph clears the selection.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.ItemEventArgs;

import java.util.Iterator;

/**
 * The selection of the items of one graph. Items that leave the graph, and the items of the
 * previous graph when another is set, are deselected.
 */
public class GraphSelection implements IGraphSelection {
  private final DefaultSelectionModel<IModelItem> selection = new DefaultSelectionModel<IModelItem>();
  /**
   * Registered only on the collection of the current graph; setGraph detaches it before that
   * collection is disposed.
   */
  private final IEventHandler<ItemEventArgs<IModelItem>> itemRemovedHandler = new IEventHandler<ItemEventArgs<IModelItem>>() {
    @Override
    public void onEvent(Object source, ItemEventArgs<IModelItem> args) {
      selection.removeDomainItem(args.getItem());
    }
  };
  private GraphItemCollection items;
  private IGraph graph;

  public GraphSelection() {
    this(null);
  }

  public GraphSelection(IGraph graph) {
    setGraph(graph);
  }

  public final IGraph getGraph() {
    return graph;
  }

  public final void setGraph(IGraph value) {
    // Returning here keeps the current collection and avoids adding the handler twice.
    if (graph == value) {
      return;
    }
    if (items != null) {
      items.removeItemRemovedListener(itemRemovedHandler);
      items.dispose();
      items = null;
    }
    graph = value;
    if (graph != null) {
      items = new GraphItemCollection(graph);
      items.addItemRemovedListener(itemRemovedHandler);
      // A local copy fixes the domain test to this graph rather than whatever the field holds
      // later.
      final IGraph g = graph;
      selection.setIsInDomain(item -> g.contains(item));
    } else {
      selection.clear();
    }
  }

  @Override
  public boolean isSelected(IModelItem item) {
    return selection.isSelected(item);
  }

  @Override
  public void setSelected(IModelItem item, boolean selected) {
    selection.setSelected(item, selected);
  }

  @Override
  public int size() {
    return selection.size();
  }

  @Override
  public void clear() {
    selection.clear();
  }

  @Override
  public Iterator<IModelItem> iterator() {
    return selection.iterator();
  }

  @Override
  public void addItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<IModelItem>> handler) {
    selection.addItemSelectionChangedListener(handler);
  }

  @Override
  public void removeItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<IModelItem>> handler) {
    selection.removeItemSelectionChangedListener(handler);
  }
}
