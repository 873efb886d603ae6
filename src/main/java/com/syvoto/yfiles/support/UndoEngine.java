package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.DateTime;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.PropertyChangeReporter;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.TimeSpan;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.system.CommandManager;

/**
 * Default undo engine implementation.
 */
public class UndoEngine implements PropertyChangeReporter{

    private String undoName = "";

    public final String getUndoName() {
        return this.undoName;
    }

    public final void setUndoName(String name) {
        if (StringExtensions.notEquals(this.undoName, name)) {
            this.undoName = name;
            onPropertyChanged("UndoName");
        }
    }

    private String redoName = "";

    /**
     * Returns the name of the redo unit.
     * <p>
     * This might be a short name of the change that will be redone when {@link #redo()} is called.
     * </p>
     *
     * @see #getUndoName()
     * @return redo unit name
     */
    public final String getRedoName() {
        return this.redoName;
    }

    public final void setRedoName(String name) {
        if (StringExtensions.notEquals(this.redoName, name)) {
            this.redoName = name;
            onPropertyChanged("RedoName");
        }
    }

    /**
     * Returns whether this engine does a best-effort to merge undo units that are related.
     * <p>
     * In this mode, if an undo unit is {@link IUndoUnit#replaceUnit(IUndoUnit) replaced} or
     * {@link IUndoUnit#addUnit(IUndoUnit)} the unit will not be recorded separately, but its
     * {@link IUndoUnit#dispose() dispose} will be called.
     * </p>
     *
     * Default is <code>false</code>.
     */
    private boolean mergingUnits;

    public final boolean isMergingUnits() {
        return this.mergingUnits;
    }

    public final void setMergingUnits(boolean value) {
        this.mergingUnits = value;
    }

    /**
     * Units are merged if they are added within a {@link #setAutoAddTimeSpan(TimeSpan) auto-add timespan}.
     */
    private TimeSpan autoAddTimeSpan = TimeSpan.fromMilliseconds(100);

    public final TimeSpan getAutoAddTimeSpan() {
        return autoAddTimeSpan.clone();
    }

    public final void setAutoAddTimeSpan(TimeSpan value) {
        autoAddTimeSpan = value.clone();
    }

    private final GenericYList<IUndoUnit> units;
    private GenericListCell<IUndoUnit> currentCell;
    private boolean performing;
    private int maxSize = Integer.MAX_VALUE;
    private final String undoLabel;
    private final String redoLabel;
    private DateTime lastUnitTime;
    private CompoundUndoUnit currentCompound;
    private boolean undoDirection;
    private CompoundEditImpl compoundEdit;

    /**
     * Initializes a new instance of the UndoEngine class.
     */
    public UndoEngine() {
        units = new GenericYList<>();
        undoLabel = CanvasResources.getString("Undo");
        redoLabel = CanvasResources.getString("Redo");
        lastUnitTime = DateTime.getNow().subtract(TimeSpan.fromDays(1));
    }

    /**
     * Adds a unit to be undone.
     * This unit will be disposed if it is not recorded.
     *
     * @param unit the unit
     */
    public void addUnit( final IUndoUnit unit ) {
        // A size of zero keeps no history, so every unit is disposed right away.
        if (maxSize == 0) {
            unit.dispose();
            return;
        }

        // Units that arrive while an undo or redo is running, or that cannot be undone, are
        // disposed and not recorded.
        if (!performing && unit.canUndo()) {
            if(compoundEdit != null) {
                compoundEdit.addUnitToCompound(unit);
                return;
            }

            recordUnit(unit);
            return;
        }
        unit.dispose();
    }

    private void recordUnit(final IUndoUnit unit) {
        final boolean canRedo = canRedo();
        final boolean canUndo = canUndo();
        DateTime unitTime = DateTime.getNow();
        if (unit instanceof TimedCompoundUndoUnit) {
          unitTime = ((TimedCompoundUndoUnit)unit).getCreationTime();
        }
        if (autoAddTimeSpan.getTotalMilliseconds() > 0) {
            // Units whose time (a timed compound's creation time, else now) is more than the
            // auto-add span after the previous unit start a new compound; closer units join the
            // open one. Example: with 100 ms, units at t=0, 60 and 250 ms give two entries, {0,
            // 60} and {250}.
            if (unitTime.subtract(lastUnitTime.clone()).compareTo(autoAddTimeSpan.clone()) > 0) {
                currentCompound = null;
            }

            if (currentCompound == null) {
                // The compound takes the names of its first unit. Its undo name reaches UndoName
                // only through updateState below, not through the setUndoName call of the untimed
                // branch.
                currentCompound = new CompoundUndoUnit(unit.getUndoName(), unit.getRedoName());
                pushUnit(currentCompound);
            }
            currentCompound.addToCompound(unit);
        } else {
            setUndoName(unit.getUndoName());
            pushUnit(unit);
        }
        setRedoName("");
        // Stored after the merge decision, so the gap is always measured from the previous
        // recorded unit, not from the start of the compound.
        lastUnitTime = unitTime;
        updateState(canRedo, canUndo);
    }

    /**
     * Begins a new CompoundEdit
     *
     * @param undoName the next undo name
     * @param redoName the next redo name
     */
    public ICompoundEdit beginCompoundEdit(final String undoName, final String redoName)
    {
        // Compound edits nest: the new edit keeps the previous one as its parent and becomes the
        // edit that addUnit feeds until it is ended or canceled.
        compoundEdit = new CompoundEditImpl(this, compoundEdit, new TimedCompoundUndoUnit(undoName, redoName));
        return compoundEdit;
    }

    private void popCompoundEdit() {
        if (compoundEdit != null) {
            // Walks up past ended edits to the nearest one still open, or null when none remain.
            compoundEdit = compoundEdit.findOpenEdit();
        }
    }

    private void pushUnit( final IUndoUnit unit ) {
        // While currentCell is set, it and every cell after it are the redo branch; a new unit
        // cuts that branch away, disposing each unit, before the new unit is appended.
        while (true) {
            if (currentCell != null) {
                GenericListCell<IUndoUnit> oldCurrent = currentCell;
                currentCell = currentCell.getNext();
                oldCurrent.getValue().dispose();
                units.removeCell(oldCurrent);
                continue;
            } else if (units.getLastCell() != null && mergingUnits) {
                // In merging mode the last entry may absorb the new unit, in which case the new
                // unit is disposed and nothing is appended.
                if (units.getLast().addUnit(unit)) {
                  unit.dispose();
                  break;
                }
                // Otherwise the new unit may take the place of the last entry; the old one is
                // disposed and its cell reused, so the list does not grow.
                if (unit.replaceUnit(units.getLast())) {
                  units.getLast().dispose();
                  units.getLastCell().setValue(unit);
                  break;
                }
                units.addLast(unit);
                break;
            }
            units.addLast(unit);
            break;
        }
        // Trims the oldest entries down to maxSize. If the oldest cell is the current cell the
        // whole history is dropped through clear().
        while (units.size() > maxSize) {
            if (units.getFirstCell() == currentCell) {
                clear();
                return;
            }
            units.getFirst().dispose();
            units.removeCell(units.getFirstCell());
        }
    }

    /**
     * An opaque token that represents the content of this engine at a given point.
     * @return a token for the current state of the engine
     */
    public Object getToken() {
        // The token names the cell just before the undo point (null when nothing can be undone),
        // so two tokens are equal exactly when the engine sits at the same place in the same list.
        return currentCell == null ? new CellToken(units.getLastCell()) : new CellToken(currentCell.getPrevious());
    }

    private static class CellToken {
        private final GenericListCell<IUndoUnit> cell;

        public CellToken(GenericListCell<IUndoUnit> cell) {
            this.cell = cell;
        }

        @Override
        public int hashCode() {
            return cell == null ? 0 : cell.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            CellToken otherToken = other instanceof CellToken ? (CellToken) other : null;
            if (otherToken == null) {
                return false;
            }

            if (!ObjectExtensions.equals(this.cell, otherToken.cell))
              return false;
            return true;
        }
    }

    private static class CompoundEditImpl implements ICompoundEdit {
        private final UndoEngine engine;
        private final CompoundEditImpl parent;
        private final CompoundUndoUnit compound;
        private boolean ended;
        private boolean canceled;

        public CompoundEditImpl(UndoEngine engine, CompoundEditImpl parent, CompoundUndoUnit compound) {
            this.engine = engine;
            this.parent = parent;
            this.compound = compound;
        }

        @Override
        public final void cancel() {
            if(ended) {
                throw new UnsupportedOperationException("Edit cannot be canceled anymore.");
            }

            canceled = true;
            compound.clear();
            markEnded();
            engine.popCompoundEdit();
        }

        @Override
        public final void end() {
            if(ended) {
                throw new UnsupportedOperationException("Edit cannot be committed anymore.");
            }

            markEnded();
            engine.popCompoundEdit();
            // An edit that collected no units is neither recorded nor handed to its parent.
            if(compound.getCount() == 0) {
                // there is nothing to undo, don't add it
                return;
            }

            // A nested edit hands its compound to its parent instead of recording it in the
            // engine.
            if(parent != null) {
                parent.addUnitToCompound(compound);
                return;
            }

            engine.addUnit(compound);
        }

        final void addUnitToCompound(IUndoUnit unit) {
            if(!ended) {
                compound.addToCompound(unit);
                return;
            }

            // A canceled edit disposes units arriving after it ended; an edit that was ended
            // normally still takes them into its compound.
            if(canceled) {
                unit.dispose();
            } else {
                compound.addToCompound(unit);
            }
        }

        final CompoundEditImpl findOpenEdit() {
            if(ended) {
                return parent != null ? parent.findOpenEdit() : null;
            } else {
                return this;
            }
        }

        private void markEnded() {
            ended = true;
        }

        @Override
        public final void dispose() {
            // Disposing an edit that is still open commits it, as end() would.
            if(!ended) {
                end();
            }
            markEnded();
        }
    }

    /**
     * Gets or sets the maximal number of undo units.
     */
    public final int getSize() {
        return maxSize;
    }

    public final void setSize(int value) {
        if (maxSize != value) {
            // The check is made on the new value.
            if (value < 0) throw new IllegalArgumentException("value");

            final boolean canRedo = canRedo();
            final boolean canUndo = canUndo();
            try {
                if (value == 0) {
                    clear();
                }
                while (units.size() > value) {
                    if (currentCell == units.getFirstCell()) {
                        // When the oldest cell is also the current cell, everything is disposed
                        // and dropped, and the new maximum size is still set below.
                        for (IUndoUnit unit : units) {
                            unit.dispose();
                        }
                        units.clear();
                        currentCell = null;
                        break;
                    }
                    units.getFirst().dispose();
                    units.removeCell(units.getFirstCell());
                }
                // set new maximum size
                maxSize = value;
            } finally {
                updateState(canRedo, canUndo);
            }
        }
    }

    /**
     * Returns the label for undo button.
     * @return text for undo button tooltip
     */
    public final String getUndoText() {
        // The unit to be undone next sits just before currentCell, or is the last cell when
        // currentCell is null.
        return canUndo() ? ( currentCell == null ? units.getLastCell() : currentCell.getPrevious() ).getValue().getUndoName() : undoLabel;
    }

    /**
     * Returns the label for redo button.
     * @return text for redo button tooltip
     */
    public final String getRedoText() {
        // canRedo() guarantees currentCell is not null here.
        return canRedo() ? currentCell.getValue().getRedoName() : redoLabel;
    }

    /**
     * Clears all undo units and resets the undo engine.
     */
    public void clear() {
        boolean canRedo = canRedo();
        boolean canUndo = canUndo();

        for (IUndoUnit unit : units) {
            unit.dispose();
        }

        units.clear();
        currentCell = null;
        currentCompound = null;
        updateState(canRedo, canUndo);
    }

    /**
     * Updates the engine self state.
     * @param oldCanRedo old {@link #canRedo() redo} state.
     * @param oldCanUndo old {@link #canUndo() undo} state.
     */
    private void updateState(boolean oldCanRedo, boolean oldCanUndo) {
        // CanUndo and CanRedo are reported only when they differ from the states captured before
        // the change; the command requery is requested only then.
        boolean actionsChanged = false;
        if(oldCanRedo != canRedo()) {
            onPropertyChanged("CanRedo");
            actionsChanged=true;
        }
        if(oldCanUndo != canUndo()) {
            onPropertyChanged("CanUndo");
            actionsChanged=true;
        }

        setUndoName(getUndoText());
        setRedoName(getRedoText());
        if (actionsChanged) {
            CommandManager.invalidateRequerySuggested();
        }
    }

    /**
     * Undo the last applied change.
     */
    public void undo() {
        if (performing) {
            throw new UnsupportedOperationException("Cannot undo while undo is in progress.");
        }

        if (!canUndo()) {
           throw new RuntimeException("Cannot undo!");
        }

        // An open compound edit is canceled before undoing, so its collected units are cleared and
        // not recorded.
        if (compoundEdit != null) {
            compoundEdit.cancel();
        }

        // Dropping the open time compound makes the next recorded unit start a new entry instead
        // of joining one that has just been undone.
        currentCompound = null;
        final boolean oldCanRedo = canRedo();

        if (currentCell == null) {
            currentCell = units.getLastCell();
        } else {
            currentCell = currentCell.getPrevious();
        }

        if (currentCell != null) {
            boolean oldPerformingState = performing;
            performing = true;
            undoDirection = true;
            onPropertyChanged("PerformingUndo");
            try {
                currentCell.getValue().undo();
            } finally {
                // The flag is restored even when the unit throws, so later undo and redo calls are
                // not refused.
                performing = oldPerformingState;
            }
            onPropertyChanged("PerformingUndo");
        }
        updateState(oldCanRedo, true);
    }

    /**
     * Gets the current compound edit.
     * @return the current compound edit
     */
    public final ICompoundEdit getCurrentCompoundEdit()
    {
        return compoundEdit;
    }

    /**
     * Redo the next change to apply.
     */
    public void redo() {
        if (performing) {
            throw new UnsupportedOperationException("Cannot redo while undo is in progress.");
        }

        if (!canRedo()) {
           throw new RuntimeException("Cannot undo!");
        }

        if (compoundEdit != null) {
            compoundEdit.cancel();
        }

        currentCompound = null;
        final boolean oldCanUndo = canUndo();

        performing = true;
        undoDirection = false;
        onPropertyChanged("PerformingRedo");
        try {
            currentCell.getValue().redo();
            // currentCell advances only after redo() returns normally; if the unit throws, the
            // undo point stays where it was.
            currentCell = currentCell.getNext();
        } finally {
            performing = false;
            onPropertyChanged("PerformingRedo");
        }
        updateState(true, oldCanUndo);
    }

    public final boolean isPerformingUndo() {
        return performing && undoDirection;
    }

    public final boolean isPerformingRedo() {
        return performing && !undoDirection;
    }

    /**
     * Returns <code>true</code> if an undo operation is allowed, <code>false</code> otherwise
     */
    public boolean canUndo() {
        // currentCell at the first cell means everything has been undone; null means nothing has
        // been undone.
        return units.size() > 0 && currentCell != units.getFirstCell();
    }

    /**
     * Returns <code>true</code> if a redo operation is allowed, <code>false</code> otherwise
     */
    public boolean canRedo() {
        return ( units.size() > 0 && currentCell != null );
    }

    protected void onPropertyChanged(final String propertyName) {
        if (propertyChanged != null) propertyChanged.onEvent(this, new PropertyChangeEvent(propertyName));
    }

    private PropertyChangeListener.Delegate propertyChanged;

    /**
     * Fires when a property value changes.
     */
    @Override
    public final void addPropertyChangedListener( PropertyChangeListener listener ) {
        propertyChanged = AbstractDelegate.combine(propertyChanged, PropertyChangeListener.Delegate.create(listener));
    }

    @Override
    public final void removePropertyChangedListener( PropertyChangeListener listener ) {
        propertyChanged = AbstractDelegate.remove(propertyChanged, PropertyChangeListener.Delegate.create(listener));
    }

    public final void dispose() {
        for (IUndoUnit unit : units) {
            if (unit == currentCompound) {
                currentCompound = null;
            }
            unit.dispose();
        }
        units.clear();
        // The open time compound is disposed here only when it is not among the units.
        if(currentCompound != null) {
            currentCompound.dispose();
            currentCompound = null;
        }
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + "{ UndoText: " + getUndoText()+ ", RedoText: " + getRedoText() + " }";
    }

    private static final class TimedCompoundUndoUnit extends CompoundUndoUnit
    {
        private final DateTime creationTime;

        public TimedCompoundUndoUnit(String undoName, String redoName) {
            super(undoName, redoName);
            creationTime = DateTime.getNow();
        }

        public final DateTime getCreationTime() {
            return creationTime.clone();
        }
    }
}
