/*
 * Pairs a write context with an item for event handlers. Both values are set once in the
 * constructor through private setters, so handlers can read them but never replace them.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Event arguments for events connected to an {@link  IWriteContext} .
 * 
 */
public class WriteEventArgs implements IEventArgs {
    private IWriteContext context;
    private Object item;

    /**
     * Creates a new instance connected to a {@link  IWriteContext}
     */
    public WriteEventArgs(IWriteContext context, Object item) {
        // Either argument may be null; both are stored as given.
        setContext(context);
        setItem(item);
    }

    /**
     * The current {@link  IWriteContext} associated with this event.
     * 
     */
    public final IWriteContext getContext() {
        return this.context;
    }

    private final void setContext(IWriteContext value) {
        this.context = value;
    }

    /**
     * The item associated with this event.
     * 
     */
    public final Object getItem() {
        return this.item;
    }

    private final void setItem(Object value) {
        this.item = value;
    }
}
