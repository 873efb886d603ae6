/*
 * Tracks one done flag, initially true, so that undo and redo strictly alternate. undo runs
 * undoImpl only in the done state and then clears the flag. redo runs redoImpl only in the undone
 * state and then sets it again. canUndo and canRedo report the same flag, and a call made in the
 * wrong state is a silent no-op. The menu names are fixed at construction, and this unit never
 * merges with or replaces other units.
 */
package com.syvoto.yfiles.support;

/**
 * A class that supports implementation of the <see cref="IUndoUnit"/> abstraction.
 */
public abstract class AbstractUndoUnit implements IUndoUnit {

	/**
	 * Starts true, so a fresh unit can be undone but not redone, and a redo before any undo does
	 * nothing.
	 */
	private boolean done = true;
	private final String undoName;
	private final String redoName;

	/**
	 * Creates a new abstract undo unit.
	 * @param name The name of the undo unit.
	 */
	protected AbstractUndoUnit( String name ) {
		// Uses the same text for both the undo and the redo menu names.
		this(name, name);
	}

	/**
	 * Creates a new abstract undo unit.
	 * @param undoName The undo name of the undo unit.
	 * @param redoName The redo name of the undo unit.
	 */
	protected AbstractUndoUnit( String undoName, String redoName ) {
		this.undoName = undoName;
		this.redoName = redoName;
	}

	/**
	 * Undoes the state change.
	 */
	public final void undo() {
		if( this.done ) {
			// The flag flips before undoImpl runs, so if undoImpl throws, the unit still counts as
			// undone: a second undo call will not retry it, and canRedo already reports true.
			this.done = false;
			undoImpl();
		}
	}

	/**
	 * Undoes the state change.
	 * This method must be overridden by subclasses to implement the actual undo logic.
	 * It is not called again until this object has been redone by a call
	 * to {@link #redo() Redo}.
	 * @see #undo()
	 * @see #redo()
	 */
	protected abstract void undoImpl();

	/**
	 * Redoes the state change.
	 */
	public final void redo() {
		if( !this.done ) {
			// Likewise set before redoImpl runs, so a failing redoImpl still leaves the unit in
			// the done state.
			this.done = true;
			redoImpl();
		}
	}

	/**
	 * Redoes the state change.
	 * This method must be overridden by subclasses to implement the actual redo logic.
	 * It is not called again until this object has been undone by a call to
	 * {@link #undo() Undo}.
	 * @see #undo()
	 * @see #redo()
	 */
	protected abstract void redoImpl();

	/* (non-Javadoc)
	 * @return Flag indicating that the state change has taken place and can be undone, </code>false</code> otherwise.
	 */
	public boolean canUndo () {
		return this.done;
	}

	/* (non-Javadoc)
	* @return Flag indicating that the state change has been undone and can be redone, </code>false</code> otherwise.
	*/
	public boolean canRedo() {
		return !this.done;
	}

	/**
	 * The name of the undo unit for use in an undo menu item.
	 * These names are used to assemble the menu item text.
	 * This property is exposed to facilitate visual feedback to commands performed by an end-user.
	 *
	 * @return The undo name of this unit.
	 */
	public final String getUndoName() {
		return this.undoName;
	}

	/**
	 * The name of the undo unit for use in a redo menu item.
	 * These names are used to assemble the menu item text.
	 * This property is exposed to facilitate visual feedback to commands performed by an end-user.
	 *
	 * @return The redo name of this unit.
	 */
	public String getRedoName() {
		return this.redoName;
	}

	/**
	 * Adds another undo unit to the receiver.
	 * This implementation does not support merging units.
	 * @param anotherUnit The undo unit to be added.
	 * @return always <code>false</code>.
	 */
	public boolean addUnit( IUndoUnit anotherUnit ) {
		return false;
	}

	/**
	 * Replaces this unit by another undo unit.
	 * This implementation does not support replacing units.
	 * @return always <code>false</code>.
	 */
	public boolean replaceUnit( IUndoUnit anotherUnit ) {
		return false;
	}

	/**
	 * Hook method that is called when this instance is discarded.
	 * Does nothing by default.
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @return A {@link String} that represents this object.
	 */
	public String toString() {
		// Includes the current done flag, which shows whether the unit sits in its undone or its
		// redone state.
		return this.getClass().getSimpleName() +
			   "[UndoName: " + this.undoName + "; RedoName: " + this.redoName + "; Done: " + this.done + "]";
	}

	public static int breakFlag;
}
