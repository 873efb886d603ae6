package com.syvoto.yfiles.graph;

import java.util.Iterator;

/**
 * Collects state changes of several items into one undo unit.
 */
class CompoundUndoEdit implements ICompoundEdit
{
  private final Iterable<MementoState> states;
  private final CompositeUndoUnit compoundUnit;
  private boolean committed;
  private boolean cancelled;

  /**
   * Create a compound undo edit that will collect multiple state changes.
   */
  public CompoundUndoEdit(final IUndoSupport undoSupport, final Iterable<MementoState> states, final String undoName, final String redoName) {
    this.compoundUnit = new CompositeUndoUnit(undoName, redoName);
    // The composite unit is added to undo support right away, before any state is recorded. Cancel
    // empties and disposes it.
    undoSupport.addUnit(compoundUnit);
    this.states = states;
  }

  /**
   * Stores all changed states into the compound unit.
   * <p>
   * This is called after all modifications to the affected items have been performed.
   * </p>
   */
  public void commit() {
    // Marked as committed before the early return, so dispose never commits a second time.
    committed = true;
    if (cancelled || compoundUnit.isDisposed()) {
      return;
    }
    Iterable<MementoState> mementoStates = states;
    MementoState state;
    for (Iterator<MementoState> it = mementoStates.iterator(); it.hasNext();) {
      state = it.next();
      {
        IMementoSupport mementoSupport = state.mementoSupport;
        Object undoState = state.undoState;
        // The current state is read from the item stored in undoState, not from a stored snapshot.
        Object newState = mementoSupport.getState(undoState);
        // Items whose current state equals their recorded redo state add no undo unit.
        if (!mementoSupport.stateEquals(newState, state.redoState)) {
          StateUndoUnit undoUnit = new StateUndoUnit(mementoSupport, undoState, state.redoState, newState, compoundUnit.getUndoName(), compoundUnit.getRedoName());
          compoundUnit.add(undoUnit);
        }
      }
    }
  }

  /**
   * Commit is called if it hasn't been called yet and the edit has not been cancelled.
   */
  final public void dispose() {
    // Dispose commits implicitly unless the edit was cancelled or already committed.
    if (!cancelled && !committed) {
      commit();
    }

  }

  /**
   * Calling this method cancels this ICompoundEdit.
   * <p>All associated UndoUnits are cleared and the compound unit is disposed.
   */
  final public void cancel() {
    cancelled = true;
    compoundUnit.clear();
    compoundUnit.dispose();
  }
}
