package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IStripe;

/**
 * A part of a table stripe that a hit test found: the stripe and which of its parts was hit.
 */
public class StripeSubregion {
  private final StripeSubregionTypes subregionType;
  private final IStripe stripe;

  public StripeSubregion(StripeSubregionTypes subregionType, IStripe stripe) {
    this.subregionType = subregionType;
    this.stripe = stripe;
  }

  /**
   * Gets which part of the stripe was hit.
   */
  public final StripeSubregionTypes getSubregionType() {
    return subregionType;
  }

  /**
   * Gets the stripe that was hit.
   */
  public final IStripe getStripe() {
    return stripe;
  }
}
