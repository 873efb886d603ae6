/*
 * Carries the model item whose tool tip is requested, alongside the context and location kept by
 * the base class.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Event arguments for queries of the tool tip of a model item.
 */
public class QueryItemToolTipEventArgs<TModelItem> extends ToolTipQueryEventArgs
{
  /**
   * Fixed at construction; the type parameter lets handlers read the item without casting.
   */
  private final TModelItem item;

  /**
   * Creates a new instance for the given context, location and item.
   */
  public QueryItemToolTipEventArgs( IInputModeContext context, PointD location,
      TModelItem item ) {
    super( context, location );
    this.item = item;
  }

  /**
   * Gets the item for which the tool tip is queried.
   */
  public final TModelItem getItem() {
    return item;
  }
}
