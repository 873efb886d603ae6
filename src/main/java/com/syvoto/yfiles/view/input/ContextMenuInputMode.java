/*
 * Binds the generic context-menu input mode to a JavaFX ContextMenu. It creates empty menus, shows
 * them at canvas positions converted to screen coordinates, hides, clears and tests them for
 * emptiness, and links the base class's close callback to the menu's onHidden handler.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;

/**
 * A special {@link IInputMode} that implements popup functionality to deliver context menus.
 */
public class ContextMenuInputMode extends AbstractContextMenuInputMode<ContextMenu> {

  /**
   * Creates a new instance.
   */
  public ContextMenuInputMode() {
    // Passing null hands menu handling to the base class, which as documented matches the default
    // behaviour.
    this(null);
  }

  /**
   * Create a new instance using the given context menu.
   * @param contextMenu The context menu to use. Can be <code>null</code> to match the default
   *                    constructor's behaviour.
   */
  public ContextMenuInputMode(ContextMenu contextMenu) {
    super(contextMenu);
  }

  /**
   * Creates the menu to be shown.
   * @return Returns a context menu.
   */
  @Override
  protected ContextMenu createMenu() {
    return new ContextMenu();
  }

  @Override
  protected void setMenuClosedCallback(ContextMenu menu, Runnable callback) {
    if (callback != null) {
      // Wrapping the callback in onHidden runs it however the menu closes, and it replaces any
      // handler set before.
      menu.setOnHidden(event -> callback.run());
    } else {
      // Clearing the handler keeps an old callback from running on a later hide.
      menu.setOnHidden(null);
    }
  }

  /**
   * Shows the context menu at the given location.
   * @param menu The context menu.
   * @param location The location where the context menu is shown.
   */
  @Override
  protected void showMenu(ContextMenu menu, PointD location) {
    // ContextMenu.show with an owner node expects screen coordinates, so the canvas-local location
    // is converted first.
    final Point2D screen = getCanvasControl().localToScreen(location.getX(), location.getY());
    menu.show(getCanvasControl(), screen.getX(), screen.getY());
  }

  /**
   * Hides the context menu.
   * @param menu The context menu.
   */
  @Override
  protected void hideMenu(ContextMenu menu) {
    // Accepts null and menus that are already hidden, so it can be called without checking first.
    if (menu != null && menu.isShowing()) {
      menu.hide();
    }
  }

  /**
   * Clears the context menu.
   * @param menu The context menu.
   */
  @Override
  protected void clearMenu(ContextMenu menu) {
    // Unlike hideMenu there is no null check here, so the menu must exist.
    menu.getItems().clear();
  }

  /**
   * Checks whether the context menu is empty.
   * @param menu The context menu.
   * @return <code>true</code> if the context menu is empty, otherwise <code>false</code>.
   */
  @Override
  protected boolean isMenuEmpty(ContextMenu menu) {
    return menu.getItems().isEmpty();
  }
}
