package com.syvoto.yfiles.support;

import java.util.ArrayList;
import java.util.List;

/**
 * An undo unit made of other units: undo undoes them in the reverse order of their addition, redo
 * redoes them in that order.
 */
public class CompoundUndoUnit extends AbstractUndoUnit {

	private final List<IUndoUnit> units = new ArrayList<IUndoUnit>();

	public CompoundUndoUnit( String undoName, String redoName ) {
		super(undoName, redoName);
	}

	/**
	 * Adds a unit to the compound.
	 * @param unit The unit to add.
	 */
	public void addToCompound( IUndoUnit unit ) {
		this.units.add(unit);
	}

	/**
	 * Gets the number of units in the compound.
	 */
	public final int getCount() {
		return this.units.size();
	}

	/**
	 * Disposes and drops all units of the compound.
	 */
	public void clear() {
		for( IUndoUnit unit : this.units ) {
			unit.dispose();
		}
		this.units.clear();
	}

	protected void undoImpl() {
		for( int i = this.units.size() - 1; i >= 0; i-- ) {
			this.units.get(i).undo();
		}
	}

	protected void redoImpl() {
		for( IUndoUnit unit : this.units ) {
			unit.redo();
		}
	}

	public void dispose() {
		clear();
	}
}
