/*
 * Carries the data for a request to fill a context menu: the query location, the menu to populate,
 * and two flags. The flags record whether a handler has dealt with the request and whether the
 * menu should be shown.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.control.ContextMenu;

public class PopulateContextMenuEventArgs extends InputModeEventArgs {
    private final PointD myQueryLocation;
    private final ContextMenu myContextMenu;
    private boolean myHandled;
    private boolean myShowingMenuRequested;

    public PopulateContextMenuEventArgs(IInputModeContext context, PointD queryLocation, ContextMenu contextMenu) {
        super(context);
        // The menu is shown by default unless a handler turns this off.
        myShowingMenuRequested = true;
        // Keeps a private copy of the location, and the getter returns a fresh copy, so neither
        // the caller nor handlers can change the stored location.
        myQueryLocation = queryLocation.clone();
        myContextMenu = contextMenu;
    }

    public final PointD getQueryLocation() {
        return myQueryLocation.clone();
    }

    public final ContextMenu getContextMenu() {
        return myContextMenu;
    }

    public final boolean isHandled() {
        return myHandled;
    }

    public final void setHandled(boolean value) {
        myHandled = value;
    }

    public final boolean isShowingMenuRequested() {
        return myShowingMenuRequested;
    }

    public final void setShowingMenuRequested(boolean value) {
        // Any decision about showing also marks the event as handled, even when the menu is
        // suppressed.
        myShowingMenuRequested = value;
        myHandled = true;
    }
}
