/*
 * Extends the context menu arguments with the model item that was clicked. Handlers can then fill
 * the menu according to that item while the location, menu and flags behave as in the base class.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.control.ContextMenu;

/**
 * Context menu population event arguments that also carry the item the menu is shown for.
 *
 * @param <TModelItem> the type of the source item of the event
 */
public class PopulateItemContextMenuEventArgs<TModelItem>
  extends PopulateContextMenuEventArgs
{
  /**
   * Fixed at construction and stored without a check, so it holds whatever the caller passed,
   * including null.
   */
  private final TModelItem item;
  public final TModelItem getItem() { return item; }

  /**
   * Creates a new instance of this class.
   * @param context The current {@link IInputModeContext}.
   * @param queryLocation The location of the click that triggered the display.
   * @param contextMenu The context menu that may be populated.
   * @param item The item for which the context menu is about to be shown.
   */
  public PopulateItemContextMenuEventArgs(IInputModeContext context, PointD queryLocation, ContextMenu contextMenu, TModelItem item) {
    // The base constructor copies the query location, so the caller may reuse its PointD
    // afterwards.
    super(context, queryLocation, contextMenu);
    this.item = item;
  }
}
