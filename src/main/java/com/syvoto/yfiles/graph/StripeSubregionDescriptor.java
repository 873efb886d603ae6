package com.syvoto.yfiles.graph;

/**
 * A hit on a stripe: the stripe and the part of it that was hit.
 */
public class StripeSubregionDescriptor
{
  private final StripeSubregion subregion;
  private final IStripe stripe;

  public StripeSubregionDescriptor(StripeSubregion subregion, IStripe stripe) {
    this.subregion = subregion;
    this.stripe = stripe;
  }

  public final StripeSubregion getSubregion() {
    return this.subregion;
  }

  public final IStripe getStripe() {
    return this.stripe;
  }
}
