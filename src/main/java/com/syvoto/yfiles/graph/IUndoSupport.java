package com.syvoto.yfiles.graph;

/**
 * Records undo units, e.g. for a graph or a table that offers it through its lookup.
 */
public interface IUndoSupport
{
  /**
   * Adds the given unit to the undo history.
   */
  void addUnit(IUndoUnit unit);

  /**
   * Begins an edit that groups the units added until it is committed.
   */
  ICompoundEdit beginEdit(String undoName, String redoName);

  /**
   * Begins an edit that records the states of the given items, read through the memento supports
   * that the provider gives, and on commit adds a unit for each item whose state changed.
   */
  <T> ICompoundEdit beginEdit(String undoName, String redoName, Iterable<T> items, IMementoSupportProvider<T> mementoSupportProvider);
}
