/*
 * Groups undo units in a list so that undo and redo treat them as one step. While the composite is
 * applied, each added unit is appended, merged into the last unit, or put in place of it; undo
 * walks the list backwards and redo walks it forwards. The flags applied, undoInProgress and
 * disposed gate every call: adding or removing needs an applied, idle composite, undo needs it
 * applied, and redo needs it undone. While undo or redo runs, units passed to add are disposed
 * instead of recorded, so side effects of the inner units do not grow the list.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.GenericListCell;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.StringExtensions;

import java.util.Iterator;

/**
 * An undo unit that collects a group of other undo units and treats them as a single
 * one.
 */
public class CompositeUndoUnit implements IUndoUnit {
  /**
   * Null until set or adopted from the first unit added; the getters turn null into an empty
   * string, while toString prints it as it is.
   */
  private String undoName;
  private String redoName;

  /**
   * True after construction and after redo, false after undo; canUndo, canRedo, add and removeUnit
   * all read it.
   */
  private boolean applied = true;

  /**
   * True only for the duration of undo and redo.
   */
  private boolean undoInProgress;

  private boolean disposed;

  /**
   * Set to null by dispose; the methods guarded by disposed do not touch it after that.
   */
  private GenericYList<IUndoUnit> units = new GenericYList<IUndoUnit>();

  /**
   * Creates an empty composite unit.  
   * @see CompositeUndoUnit#CompositeUndoUnit(String,String)
   */
  public CompositeUndoUnit() {
    this(null, null);
  }

  /**
   * Creates an empty composite unit with the given undo and redo names.
   * The size of the newly created unit is 0.
   * Use {@link CompositeUndoUnit#add(IUndoUnit)} to add underlying units to this composite unit.
   * @param undoName The name for this unit's undo operation.
   * @param redoName The name for this unit's redo operation.
   * @see CompositeUndoUnit#CompositeUndoUnit()
   * @see #add(IUndoUnit)
   * @see IUndoUnit#getUndoName
   * @see IUndoUnit#getRedoName
   */
  public CompositeUndoUnit(
    final String undoName, 
    final String redoName
  ) {
    this.undoName = undoName;
    this.redoName = redoName;
  }

  /**
   * Returns the size of this composite unit.
   * The size reflects the number of units aggregated by this composite unit.
   * @see #add(IUndoUnit)
   */
  public final int size() {
    return units.size();
  }

  /**
   * Default implementation of {@link IUndoUnit#getRedoName()} for the composite
   * unit.
   */
  public final String getRedoName() {
    return (redoName != null) ? redoName : "";
  }

  /**
   *  Sets the new name of the redo operation encapsulated by this unit.
   * @param newName the new name for this unit's redo operation
   */
  public final void setRedoName(final String newName) {
    if (!StringExtensions.equals(this.redoName, newName)) {
      this.redoName = newName;
    }
  }

  /**
   * Default implementation of {@link IUndoUnit#getUndoName()} for the composite
   * unit.
   */
  public final String getUndoName() {
    return (undoName != null) ? undoName : "";
  }

  /**
   *  Sets the new name of the undo operation encapsulated by this unit.
   * @param newName the new name for this unit's undo operation
   */
  public final void setUndoName(final String newName) {
    if (!StringExtensions.equals(this.undoName, newName)) {
      this.undoName = newName;
    }
  }

  /**
   * Returns false.
   * CompositeUndoUnit does not support merging/replacing units.
   * @return false
   */
  public final boolean tryMergeUnit(IUndoUnit newUnit) {
    return false;
  }

  /**
   * Returns false.
   * CompositeUndoUnit does not support merging/replacing units.
   * @return false
   */
  public final boolean tryReplaceUnit(IUndoUnit newUnit) {
    return false;
  }

  /**
   * Checks disposed before applied, so a disposed unit always reports the disposed error even if
   * it was also undone.
   */
  public void add(IUndoUnit newUnit) {
    if (disposed) {
      throw new UnsupportedOperationException(
        "Cannot add to a disposed unit.");
    }
    if (!applied) {
      throw new RuntimeException(
        "Cannot add a unit to an undone compound unit.");
    }
    // Names are taken only while still null, so the first added unit supplies them and later units
    // never overwrite them; an empty string set explicitly is kept.
    if (undoName == null) {
      undoName = newUnit.getUndoName();
    }
    if (redoName == null) {
      redoName = newUnit.getRedoName();
    }
    // Units arriving during undo or redo are disposed and dropped, which keeps the list exactly as
    // it was when undoing started.
    if (!undoInProgress) {
      addOrMergeUnit(newUnit);
    } else {
      newUnit.dispose();
    }
  }

  /**
   * Adds new unit to this CompositeUndoUnit.
   * @see #add(IUndoUnit)
   */
  private void addOrMergeUnit(IUndoUnit newUnit) {
    // Example with list [A]: if A.tryMergeUnit(B) succeeds, the list stays [A] and B is disposed;
    // else if B.tryReplaceUnit(A) succeeds, A is disposed and the list becomes [B]; otherwise it
    // becomes [A, B]. Merging is tried first, and only the last unit is consulted.
    if (units.size() <= 0) {
      units.addLast(newUnit);
    } else if (units.getLast().tryMergeUnit(newUnit)) {
      newUnit.dispose();
    } else {
      if (newUnit.tryReplaceUnit(units.getLast())) {
        units.getLast().dispose();
        units.getLastCell().setValue(newUnit);
      } else {
        units.addLast(newUnit);
      }
    }
  }

  /**
   * Removes all units from this composite unit.
   * This will also dispose all underlying units.
   * @see #add(IUndoUnit)
   */
  public void clear() {
    if (disposed) {
      return;
    }

    // Disposes every unit before emptying the list; applied is left as it is.
    for (IUndoUnit unit: units) {
      unit.dispose();
    }
    units.clear();
  }

  /**
   * Undoes all underlying units, in reverse order.
   * {@link #redo()} on the other hand redoes the operations in forward order.
   * @see #redo()
   */
  public void undo() {
    if (disposed) {
      throw new UnsupportedOperationException(
        "Cannot undo a disposed unit.");
    }
    if (undoInProgress) {
      throw new UnsupportedOperationException(
        "Cannot undo while undo is in progress.");
    }
    if (!canUndo()) {
      throw new RuntimeException("Cannot undo!");
    }

    GenericListCell cell = units.getLastCell();
    // The checks above make undoInProgress false here, so the finally block sets it back to false.
    boolean oldUndoInProgress = undoInProgress;
    undoInProgress = true;
    try {
      // With units [A, B, C] the calls are C.undo(), B.undo(), A.undo(); an empty list does
      // nothing but still marks the composite as undone.
      while (cell != null) {
        ((IUndoUnit) cell.getValue()).undo();
        cell = cell.getPrevious();
      }

    } finally {
      undoInProgress = oldUndoInProgress;
      // Runs even when a unit throws, so a partly undone composite still counts as undone and
      // canRedo becomes true.
      applied = false;
    }
  }

  /**
   * Redoes all previously undone underlying units.
   * @see #undo()
   */
  public void redo() {
    if (disposed) {
      throw new UnsupportedOperationException(
        "Cannot redo a disposed unit.");
    }
    if (undoInProgress) {
      throw new UnsupportedOperationException(
        "Cannot redo while undo is in progress.");
    }
    if (!canRedo()) {
      throw new RuntimeException("Cannot Redo!");
    }

    GenericListCell cell = units.getFirstCell();
    boolean oldUndoInProgress = undoInProgress;
    undoInProgress = true;
    try {
      // Forward order, for example A.redo(), B.redo(), C.redo(), mirroring undo.
      while (cell != null) {
        ((IUndoUnit) cell.getValue()).redo();
        cell = cell.getNext();
      }

    } finally {
      undoInProgress = oldUndoInProgress;
      applied = true;
    }
  }

  /**
   * Removes a unit from this composite unit.
   * @param unit the unit to remove
   */
  public boolean removeUnit(IUndoUnit unit) {
    if (disposed) {
      return false;
    }
    if (undoInProgress) {
      throw new RuntimeException(
        "Cannot remove a unit while performing undos and redos.");
    }
    if (!applied) {
      throw new RuntimeException(
        "Cannot remove a unit after the compound unit has been undone.");
    }


    // Searches from the end and compares by reference, so the latest occurrence of that instance
    // is removed; the removed unit is not disposed, and the result is false when it is absent.
    GenericListCell cell = units.getLastCell();
    while (cell != null) {
      if (cell.getValue() == unit) {
        units.removeCell(cell);
        return true;
      }
      cell = cell.getPrevious();
    }
    return false;
  }

  /**
   * Returns true if {@link #undo()} should be able to perform successfully.
   */
  public boolean canUndo() {
    return applied && !undoInProgress && !disposed;
  }

  /**
   * Returns true if {@link #redo()} should be able to perform successfully.
   */
  public boolean canRedo() {
    return !applied && !undoInProgress && !disposed;
  }

  /**
   * Releases all {@link IUndoUnit}s this unit encapsulates using {@link IUndoUnit#dispose()} and
   * removes them from this unit.
   * Subsequent calls to the {@link CompositeUndoUnit#dispose()} method are ignored.
   */
  public final void dispose() {
    // Repeated calls skip the loop; units is set to null only after each unit has been disposed.
    if (!disposed) {
      for (IUndoUnit unit: units) {
        unit.dispose();
      }
      units.clear();
      units = null;
      disposed = true;
    }
  }

  /**
   * Returns true if this unit has been disposed.
   */
  public final boolean isDisposed() {
    return disposed;
  }

  /**
   * Returns a string representation of this unit.
   */
  @Override
  public String toString() {
    return this.getClass().getSimpleName() +
      "{ UndoName: " + undoName +
      ", RedoName: " + redoName + " }";
  }
}
