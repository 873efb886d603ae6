/*
 * Holds one undo entry: the memento support that reads and applies state, plus the undo and redo
 * states. The fields are fixed after construction, and equality compares all three by value.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IStruct;

final class MementoState implements IStruct
{

  public final Object undoState;

  public final Object redoState;

  public final IMementoSupport mementoSupport;

  // constructors

  public MementoState() {
    // The no-argument constructor leaves all three fields null, and equals() and hashCode() both
    // accept that.
    this.undoState = null;
    this.redoState = null;
    this.mementoSupport = null;
  }

  public MementoState(final IMementoSupport mementoSupport, final Object undoState, final Object redoState) {
    this.undoState = undoState;
    this.redoState = redoState;
    this.mementoSupport = mementoSupport;
  }

// --------------- java struct boilerplate

  final public boolean equals(final Object o) {
    if (this == o) {
      return true;
    } else if (o == null) {
      return false;
    } else if (!(o instanceof MementoState)) {
      return false;
    }
    MementoState that = (MementoState)o;
    // A field matches when both references are the same, including both null, or when the non-null
    // one's equals() accepts the other.
    return (this.undoState == that.undoState || (undoState != null && undoState.equals(that.undoState)))
        && (this.redoState == that.redoState || (redoState != null && redoState.equals(that.redoState)))
        && (this.mementoSupport == that.mementoSupport || (mementoSupport != null && mementoSupport.equals(that.mementoSupport)));
  }

  final public int hashCode() {
    int result;
    // Combines the field hashes in the order undo, redo, support with factor 31, using 0 for null;
    // for hashes 1, 2 and 3 the result is (1*31+2)*31+3 = 1026.
    result = (undoState != null ? undoState.hashCode () : 0);
    result = 31 * result + (redoState != null ? redoState.hashCode() : 0);
    result = 31 * result + (mementoSupport != null ? mementoSupport.hashCode() : 0);
    return result;
  }

  final public MementoState clone() {
    try {
      return (MementoState)super.clone ();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
