package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IDisposable;

/**
 * A unit of work that can be undone and redone.
 */
public interface IUndoUnit extends IDisposable
{
  /**
   * Gets the name of the undo operation, suitable for display to the user.
   */
  String getUndoName();

  /**
   * Gets the name of the redo operation, suitable for display to the user.
   */
  String getRedoName();

  /**
   * Undoes the work of this unit.
   */
  void undo();

  /**
   * Redoes the work of this unit after it has been undone.
   */
  void redo();

  /**
   * Tries to merge the given unit, which was added after this one, into this unit.
   * @return <code>true</code> if this unit took over the work of the given unit.
   */
  boolean tryMergeUnit(IUndoUnit unit);

  /**
   * Tries to take the place of the given unit, which was added before this one.
   * @return <code>true</code> if this unit replaces the given unit.
   */
  boolean tryReplaceUnit(IUndoUnit unit);
}
