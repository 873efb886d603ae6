/*
 * Carries the model item being hovered, along with the context and location held by
 * ToolTipQueryEventArgs, so tooltip handlers can answer for that specific item.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Helper class used for Tooltip query events that contain an additional item.
 * 
 * @param <TModelItem> The type of the item to query.
 */
public class QueryItemToolTipEventArgs<TModelItem> extends ToolTipQueryEventArgs {
  /**
   * Fixed at construction; it holds whatever the caller passed, including null, since the
   * constructor does not check it.
   */
  private final TModelItem item;

  /**
   * Creates a new instance of this class.
   * @param context The context
   * @param location The location on which the query is based.
   * @param item The item to query.
   */
  public QueryItemToolTipEventArgs(IInputModeContext context, PointD location, TModelItem item) {
    super(context, location);
    this.item = item;
  }

  /**
   * The item for which to query the tooltip.
   */
  public final TModelItem getItem() {
    return item;
  }
}
