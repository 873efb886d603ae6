package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The parts of a stripe of a table that a hit test can find; values can be combined.
 */
public final class StripeSubregionTypes extends FlagsEnum<StripeSubregionTypes> {
  /**
   * No part.
   */
  public static final StripeSubregionTypes NONE = new StripeSubregionTypes(0, "NONE");

  /**
   * The inside of the stripe.
   */
  public static final StripeSubregionTypes STRIPE = new StripeSubregionTypes(1, "STRIPE");

  /**
   * The header before the stripe.
   */
  public static final StripeSubregionTypes LEADING_HEADER = new StripeSubregionTypes(2, "LEADING_HEADER");

  /**
   * The header after the stripe.
   */
  public static final StripeSubregionTypes TRAILING_HEADER = new StripeSubregionTypes(4, "TRAILING_HEADER");

  /**
   * Either header.
   */
  public static final StripeSubregionTypes HEADER = new StripeSubregionTypes(6, "HEADER");

  /**
   * The border at the start of the stripe.
   */
  public static final StripeSubregionTypes NEAR_BORDER = new StripeSubregionTypes(8, "NEAR_BORDER");

  /**
   * The border at the end of the stripe.
   */
  public static final StripeSubregionTypes FAR_BORDER = new StripeSubregionTypes(16, "FAR_BORDER");

  /**
   * Declared below the constants, so that it holds them and not nulls.
   */
  private static final StripeSubregionTypes[] allTypes = new StripeSubregionTypes[]{ NONE, STRIPE, LEADING_HEADER, TRAILING_HEADER, HEADER, NEAR_BORDER, FAR_BORDER };

  private StripeSubregionTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final StripeSubregionTypes[] getItems() {
    return allTypes;
  }

  @Override
  protected final StripeSubregionTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the constant with the given value, or a new unnamed value for a combination of flags.
   */
  public static final StripeSubregionTypes fromOrdinal(int ordinal) {
    for (StripeSubregionTypes item : allTypes) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    return new StripeSubregionTypes(ordinal, null);
  }
}
