package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * The arguments of the PopulateMenu event of a context menu input mode: handlers fill the menu for
 * the query location and decide whether it is shown.
 */
public class PopulateMenuEventArgs extends InputModeEventArgs {
  private final PointD queryLocation;
  private final Object menu;
  private final EventSource source;
  private boolean handled;
  private boolean showingMenuRequested;

  public PopulateMenuEventArgs(IInputModeContext context, PointD queryLocation, Object menu, EventSource source) {
    super(context);
    // The menu is shown by default unless a handler turns this off.
    this.showingMenuRequested = true;
    this.queryLocation = queryLocation;
    this.menu = menu;
    this.source = source;
  }

  /**
   * Gets the location in world coordinates for which the menu is populated.
   */
  public final PointD getQueryLocation() {
    return queryLocation;
  }

  /**
   * Gets the menu to populate.
   */
  public final Object getMenu() {
    return menu;
  }

  /**
   * Gets whether the menu was requested with the mouse or with the keyboard.
   */
  public final EventSource getSource() {
    return source;
  }

  public final boolean isHandled() {
    return handled;
  }

  public final void setHandled(boolean value) {
    handled = value;
  }

  public final boolean isShowingMenuRequested() {
    return showingMenuRequested;
  }

  /**
   * Sets whether the menu is shown; this also marks the event as handled.
   */
  public final void setShowingMenuRequested(boolean value) {
    showingMenuRequested = value;
    handled = true;
  }
}
