/*
 * Carries one tap to its listeners: the world location, the input mode context it came from, and a
 * handled flag a listener can set to mark the tap as consumed. The location is copied on the way
 * in and on every read, so neither the creator nor a listener can move the stored point.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Event argument containing data related to a tap (that is a short touch) event on a touch display.
 */
public class TapEventArgs implements EventArgs {
    private PointD location;
    private final IInputModeContext context;
    /**
     * Starts false; only setHandled changes it.
     */
    private boolean handled;

    /**
     * Creates a new instance of TapEventArgs for a given world location.
     * @param location the location in world coordinates
     */
    public TapEventArgs(PointD location) {
        // Uses the empty context when none is given.
        this(SimpleInputModeContext.EMPTY, location);
        this.location = location.clone();
    }

    /**
     * Creates a new instance of TapEventArgs for a given input mode context and world location.
     * @param context the input mode context
     * @param location the location in world coordinates
     */
    public TapEventArgs(IInputModeContext context, PointD location) {
        this.context = context;
        this.location = location.clone();
    }

    /**
     * The location of this event in world coordinates
     * @return the location of this event in world coordinates
     */
    public final PointD getLocation() {
        return location.clone();
    }

    /**
     * Returns the context that triggered this event.
     */
    public final IInputModeContext getContext() {
        return context;
    }

    /**
     * Returns true, if the event is marked as handled
     */
    public final boolean isHandled() {
        return handled;
    }

    /**
     * Marks the event as handled or cancels the event.
     */
    public final void setHandled(boolean value) {
        handled = value;
    }

}
