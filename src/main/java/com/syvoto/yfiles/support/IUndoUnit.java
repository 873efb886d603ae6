package com.syvoto.yfiles.support;

import com.syvoto.util.Disposable;

/**
 * A change that can be undone and redone, as recorded by the {@link UndoEngine}.
 */
public interface IUndoUnit extends Disposable
{
  /**
   * Undoes the change.
   */
  void undo();

  /**
   * Redoes the change.
   */
  void redo();

  /**
   * Determines whether the change can be undone now.
   */
  boolean canUndo();

  /**
   * Determines whether the change can be redone now.
   */
  boolean canRedo();

  /**
   * Gets the name shown for undoing the change.
   */
  String getUndoName();

  /**
   * Gets the name shown for redoing the change.
   */
  String getRedoName();

  /**
   * Tries to merge the given unit, which was recorded after this one, into this unit.
   * @param unit The later unit.
   * @return <code>true</code> if this unit now includes the change of the other one.
   */
  boolean addUnit(IUndoUnit unit);

  /**
   * Tries to make this unit stand for the given unit, which was recorded before it, too.
   * @param unit The earlier unit.
   * @return <code>true</code> if this unit now includes the change of the other one.
   */
  boolean replaceUnit(IUndoUnit unit);
}
