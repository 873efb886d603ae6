package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;
import com.syvoto.yfiles.support.IUndoUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo support of a folded view's graph: edits made through the view are recorded in the undo
 * support of the master graph; the items of an edit are named by their master items there.
 */
final class UndoSupportWrapper implements IUndoSupport
{
  /**
   * The undo support of the master graph; the view replaces it when the master graph answers
   * another one.
   */
  IUndoSupport undoSupport;
  private final FoldedGraphWrapper graphWrapper;

  UndoSupportWrapper(IUndoSupport undoSupport, FoldedGraphWrapper graphWrapper) {
    this.undoSupport = undoSupport;
    this.graphWrapper = graphWrapper;
  }

  @Override
  public void addUnit(IUndoUnit unit) {
    undoSupport.addUnit(unit);
  }

  @Override
  public ICompoundEdit beginEdit(String undoName, String redoName) {
    return undoSupport.beginEdit(undoName, redoName);
  }

  /**
   * Begins an edit of the master items of the given items of the view; dummy items, which have no
   * master item, are left out.
   */
  @Override
  public ICompoundEdit beginEdit(String undoName, String redoName, Iterable<? extends IModelItem> items) {
    List<IModelItem> masters = new ArrayList<IModelItem>();
    for (IModelItem item : items) {
      IModelItem master = graphWrapper.localGraph.contains(item) ? graphWrapper.foldedGraph.getMaster(item) : item;
      if (master != null) {
        masters.add(master);
      }
    }
    return undoSupport.beginEdit(undoName, redoName, masters);
  }
}
