package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments to be used in all events that are related to a {@link IStripe}.
 */
public final class StripeEventArgs extends ItemEventArgs<IStripe>
{
  private final IStripe parentStripe;
  private final ITable table;

  /**
   * Initializes a new instance of the {@link StripeEventArgs} class.
   */
  public StripeEventArgs(IStripe item, IStripe parentStripe, ITable table)
  {
    super(item);
    this.parentStripe = parentStripe;
    this.table = table;
  }

  /**
   * Gets the parent stripe for the current stripe.
   */
  public final IStripe getParentStripe()
  {
    return this.parentStripe;
  }

  /**
   * Gets the table containing the current stripe.
   */
  public final ITable getTable()
  {
    return this.table;
  }
}
