/*
 * Connects a drag gesture to the orthogonal edge editing context found through the input mode
 * context, passing on the begin, initialized, finish and cancel notifications.
 */
package com.syvoto.yfiles.input;

class ModeSuspender {
    private OrthogonalEdgeEditingContext editingContext;

    public final void beginDrag(IInputModeContext inputModeContext) {
        //get the OrthogonalEdgeEditingContext from the input mode context
        OrthogonalEdgeEditingContext defaultEdgeEditingContext = inputModeContext.lookup(OrthogonalEdgeEditingContext.class);
        // Only a context that is neither initializing nor initialized is taken over; otherwise the
        // field stays null, every later call here does nothing, and a drag that is already running
        // is left untouched.
        if (defaultEdgeEditingContext != null && !defaultEdgeEditingContext.isInitializing() && !defaultEdgeEditingContext.isInitialized()) {
            //remember the context
            editingContext = defaultEdgeEditingContext;
            //notify the OrthogonalEdgeEditingContext that a drag is about to start
            editingContext.initializeDrag(inputModeContext);
        } else {
            editingContext = null;
        }
    }
    public final void finishDrag(IInputModeContext inputModeContext) {
        if (editingContext != null) {
            editingContext.dragFinished();
            // Released after finishing, so a repeated finish or a later cancel is ignored.
            editingContext = null;
        }
    }
    public final void cancelDrag(IInputModeContext inputModeContext) {
        if (editingContext != null) {
            editingContext.cancelDrag();
            editingContext = null;
        }
    }
    public final void markDragInitialized(IInputModeContext inputModeContext) {
        if (editingContext != null) {
            editingContext.dragInitialized();
        }
    }
}
