/*
 * Groups the graph changes made during one gesture into a single named undo unit. beginUndoEdit
 * opens a compound edit on the graph's undo support and stores it. endUndoEdit commits that edit
 * and cancelUndoEdit discards it, and each of them clears the field, so every begin should be
 * paired with exactly one end or cancel.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;

class UndoTransaction {
    /**
     * Null when no transaction is open or the graph has no undo support; end and cancel then do
     * nothing.
     */
    private ICompoundEdit compoundEdit;
    private final String undoName;
    private final String undoDescription;

    /**
     * Initializes a new instance of the UndoTransaction class using the provided undo text.
     * @param undoName The undo name.
     * @param undoDescription The undo description.
     */
    public UndoTransaction(String undoName, String undoDescription) {
        this.undoDescription = undoDescription;
        this.undoName = undoName;
    }

    /**
     * Begins an undo buildup transaction.
     * @param inputModeContext The context of the IInputMode the command should be executed on.
     */
    public final void beginUndoEdit(IInputModeContext inputModeContext) {
        IUndoSupport iUndoSupport = GraphExtensions.getGraph(inputModeContext).lookup(IUndoSupport.class);
        //get the undo support of the graph, if any
        compoundEdit = iUndoSupport != null ? iUndoSupport.beginEdit(undoName, undoDescription) : null;
    }

    /**
     * Ends an undo buildup transaction.
     * @param inputModeContext The context of the IInputMode the command should be executed on.
     */
    public final void endUndoEdit(IInputModeContext inputModeContext) {
        if (compoundEdit != null) {
            compoundEdit.end();
            // Clearing the field turns a second end, or a later cancel, into a no-op instead of a
            // call on a closed edit.
            compoundEdit = null;
        }
    }

    /**
     * Cancels an undo buildup transaction.
     * @param inputModeContext The context of the IInputMode.
     */
    public final void cancelUndoEdit(IInputModeContext inputModeContext) {
        if (compoundEdit != null) {
            compoundEdit.cancel();
            compoundEdit = null;
        }
    }
}
