package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.control.Tooltip;

/**
 * Event class that provides information about a tool tip to be shown.
 */
public class ToolTipQueryEventArgs extends InputModeEventArgs {
    private final PointD queryLocation;
    private Tooltip toolTip;
    private boolean handled;

    /**
     * Initializes a new instance of the {@link ToolTipQueryEventArgs} class
     * with the given context and location.
     * @param context
     *    The current input mode context.
     * @param location
     *    The location for which to show the tool tip.
     */
    public ToolTipQueryEventArgs(final IInputModeContext context, final PointD location) {
        super(context);
        // The location is copied on the way in and again on every read, so callers cannot change
        // the query point.
        this.queryLocation = location.clone();
    }

    /**
     * Gets a copy of the location for which to show the tool tip.
     * @return The location of the query.
     */
    public final PointD getQueryLocation() {
        return this.queryLocation.clone();
    }

    /**
     * Gets the tool tip that is to be shown.
     * This is set to <code>null</code> by default.
     * @return The tool tip to be displayed.
     */
    public final Tooltip getToolTip() {
        return this.toolTip;
    }

    /**
     * Sets the tool tip that is to be shown and marks the event as handled.
     * This is set to <code>null</code> by default.
     * @param value The tool tip to be displayed.
     */
    public final void setToolTip(final Tooltip value) {
        this.toolTip = value;
        // Setting a tool tip, even a null one, marks the query as handled.
        this.handled = true;
    }

    /**
     * Gets whether the event has been handled already.
     * @return Whether the event was handled.
     */
    public final boolean isHandled() {
        return handled;
    }

    /**
     * Sets whether the event has been handled already.
     * @param value Whether the event was handled.
     */
    public final void setHandled(final boolean value) {
        handled = value;
    }
}
