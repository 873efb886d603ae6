package com.syvoto.yfiles.support;

import com.syvoto.yfiles.model.IModelItem;

/**
 * Records changes for undo; a graph that supports undo provides it through its lookup.
 */
public interface IUndoSupport
{
  /**
   * Records the given unit.
   * @param unit The unit to record.
   */
  void addUnit(IUndoUnit unit);

  /**
   * Opens an edit that collects the units recorded until it is ended into one.
   * @param undoName The name for undoing the edit.
   * @param redoName The name for redoing the edit.
   * @return The open edit.
   */
  ICompoundEdit beginEdit(String undoName, String redoName);

  /**
   * Opens an edit that also records the state of the given items when it begins and when it ends,
   * so that undo and redo restore it.
   * @param undoName The name for undoing the edit.
   * @param redoName The name for redoing the edit.
   * @param items The items whose state the edit records.
   * @return The open edit.
   */
  ICompoundEdit beginEdit(String undoName, String redoName, Iterable<? extends IModelItem> items);
}
