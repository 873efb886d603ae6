package com.syvoto.yfiles.input;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.graph.GraphClipboard;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.model.IModelItem;

/**
 * Carries out the cut, copy and paste commands on the graph, the selection and the clipboard that
 * the {@link #getInputModeContext() input mode context} offers in its lookup. Cut and copy take the
 * selected items; paste selects the pasted items that the
 * {@link #getShouldSelectPastedItemPredicate() predicate} accepts.
 */
public class GraphClipboardCommandBindings {
  private IInputModeContext inputModeContext;
  private Predicate<IModelItem> shouldSelectPastedItemPredicate;

  public GraphClipboardCommandBindings() {
  }

  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  public final void setInputModeContext(IInputModeContext value) {
    inputModeContext = value;
  }

  public final void setShouldSelectPastedItemPredicate(Predicate<IModelItem> value) {
    shouldSelectPastedItemPredicate = value;
  }

  private <T> T lookup(Class<T> type) {
    return inputModeContext != null ? inputModeContext.lookup(type) : null;
  }

  private Predicate<IModelItem> createSelectedPredicate(final IGraphSelection selection) {
    return new Predicate<IModelItem>() {
      public boolean check(IModelItem item) {
        return selection.isSelected(item);
      }
    };
  }

  /**
   * Moves the selected items to the clipboard.
   */
  public void cut() {
    GraphClipboard clipboard = lookup(GraphClipboard.class);
    IGraph graph = lookup(IGraph.class);
    IGraphSelection selection = lookup(IGraphSelection.class);
    if (clipboard != null && graph != null && selection != null) {
      clipboard.cut(graph, createSelectedPredicate(selection));
    }
  }

  /**
   * Copies the selected items to the clipboard.
   */
  public void copy() {
    GraphClipboard clipboard = lookup(GraphClipboard.class);
    IGraph graph = lookup(IGraph.class);
    IGraphSelection selection = lookup(IGraphSelection.class);
    if (clipboard != null && graph != null && selection != null) {
      clipboard.copy(graph, createSelectedPredicate(selection));
    }
  }

  /**
   * Pastes the clipboard into the graph and selects the pasted items that the predicate accepts.
   */
  public void paste() {
    GraphClipboard clipboard = lookup(GraphClipboard.class);
    IGraph graph = lookup(IGraph.class);
    if (clipboard == null || graph == null || clipboard.isEmpty()) {
      return;
    }
    for (IModelItem item : clipboard.paste(graph)) {
      if (shouldSelectPastedItemPredicate == null || shouldSelectPastedItemPredicate.check(item)) {
        selectPasted(item);
      }
    }
  }

  /**
   * Selects a pasted item; by default it is added to the selection.
   * @param item the pasted item
   */
  protected void selectPasted(IModelItem item) {
    IGraphSelection selection = lookup(IGraphSelection.class);
    if (selection != null) {
      selection.setSelected(item, true);
    }
  }
}
