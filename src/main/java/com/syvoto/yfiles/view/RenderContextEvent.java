package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Raised while a render context is prepared; the canvas control of the context is both source and
 * target.
 */
public class RenderContextEvent extends Event implements IEventArgs {

    public static final EventType<RenderContextEvent> ANY = new EventType(Event.ANY, "RENDER_CONTEXT");

    /**
     * This event gets called when a render context is about to be prepared.
     * Its {@link RenderContextEvent#getContext()} property can be used to access the render context just before it is filled/prepared.
     */
    public static final EventType<RenderContextEvent> PREPARE = new EventType(ANY, "PREPARE");

// Fields
    private IRenderContext context;

    /**
     * Create a new RenderContextEvent.
     * @param context The context to wrap with this information instance.
     */
    public RenderContextEvent(IRenderContext context) {
        // The null checks come before the super call because Java allows no statements ahead of
        // it; the null case is then rejected just below.
        super(context != null ? context.getCanvasControl() : Event.NULL_SOURCE_TARGET,
                context != null ? context.getCanvasControl() : Event.NULL_SOURCE_TARGET,
                PREPARE);

        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.context = context;
    }

    /**
     *Gets the {@link IRenderContext} used to prepare the rendering process.
     */
    public final IRenderContext getContext() {
        return context;
    }

    /**
     *Sets the {@link IRenderContext} used to prepare the rendering process.
     */
    public final void setContext(IRenderContext value) {
        if (value == null) {
            throw new IllegalArgumentException("value may not be null");
        }
        context = value;
    }
}
