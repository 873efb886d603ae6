package com.syvoto.yfiles.graph;

/**
 * Base of {@link IUndoUnit}s that hold their names and neither merge with nor replace other units.
 * Subclasses implement {@link #undo()} and {@link #redo()}.
 */
public abstract class AbstractUndoUnit implements IUndoUnit
{
  private final String undoName;
  private final String redoName;

  /**
   * Creates a unit with the given names.
   * @param undoName The name of the undo operation.
   * @param redoName The name of the redo operation.
   */
  protected AbstractUndoUnit(final String undoName, final String redoName) {
    this.undoName = undoName;
    this.redoName = redoName;
  }

  public String getUndoName() {
    return undoName;
  }

  public String getRedoName() {
    return redoName;
  }

  /**
   * Returns <code>false</code>: this unit doesn't merge with others.
   */
  public boolean tryMergeUnit(final IUndoUnit unit) {
    return false;
  }

  /**
   * Returns <code>false</code>: this unit doesn't replace others.
   */
  public boolean tryReplaceUnit(final IUndoUnit unit) {
    return false;
  }

  /**
   * Holds no resources; does nothing.
   */
  public void dispose() {
  }
}
