package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.GraphSelection;
import com.syvoto.yfiles.view.IGraphSelection;

/**
 * Base of the item pickers: the graph whose items are picked and the selection the picked items
 * are for. A picker given only a graph keeps a selection of its own for it; one given neither
 * picks nothing.
 */
abstract class ItemPickerBase {
  private final IGraph graph;
  private final IGraphSelection selection;

  ItemPickerBase() {
    this(null, null);
  }

  ItemPickerBase(IGraph graph) {
    this(graph != null ? new GraphSelection(graph) : null, graph);
  }

  ItemPickerBase(IGraphSelection selection, IGraph graph) {
    this.selection = selection;
    this.graph = graph;
  }

  /**
   * Creates the context the hit tests run in: it has no canvas and no parent mode, and its lookup
   * gives the graph and the selection.
   */
  final IInputModeContext createInputModeContext() {
    return IInputModeContext.create((CanvasControl) null, null, new ILookup() {
      @Override
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        if (type == IGraph.class) {
          return type.cast(graph);
        }
        if (type == IGraphSelection.class) {
          return type.cast(selection);
        }
        return null;
      }
    });
  }

  /**
   * Gets the graph whose items are picked.
   */
  final IGraph getGraph() {
    return graph;
  }

  /**
   * Gets the selection the picked items are for; without one no item is picked.
   */
  final IGraphSelection getSelection() {
    return selection;
  }
}
