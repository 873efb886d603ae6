package com.syvoto.yfiles.graph;

/**
 * An undo unit that brings an item back to its old state on undo and to its new state on redo,
 * through the item's {@link IMementoSupport}.
 */
class StateUndoUnit extends AbstractUndoUnit
{
  private final IMementoSupport mementoSupport;
  private final Object item;
  private final Object oldState;
  private final Object newState;

  /**
   * Creates a unit for the given item.
   * @param mementoSupport The memento support that applies the states to the item.
   * @param item The item whose state changed.
   * @param oldState The state before the change.
   * @param newState The state after the change.
   */
  public StateUndoUnit(final IMementoSupport mementoSupport, final Object item, final Object oldState, final Object newState, final String undoName, final String redoName) {
    super(undoName, redoName);
    this.mementoSupport = mementoSupport;
    this.item = item;
    this.oldState = oldState;
    this.newState = newState;
  }

  public void undo() {
    mementoSupport.applyState(item, oldState);
  }

  public void redo() {
    mementoSupport.applyState(item, newState);
  }
}
