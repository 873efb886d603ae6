package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Bit flags for the parts of a stripe that a hit test can find.
 */
public final class StripeSubregion extends FlagsEnum<StripeSubregion> {
  /**
   * No part of a stripe.
   */
  public static final StripeSubregion NONE = new StripeSubregion(0, "NONE");
  /**
   * The stripe as a whole.
   */
  public static final StripeSubregion STRIPE = new StripeSubregion(1, "STRIPE");
  /**
   * The header at the start of the stripe: the left inset of a row, the top inset of a column.
   */
  public static final StripeSubregion LEADING_HEADER = new StripeSubregion(2, "LEADING_HEADER");
  /**
   * The header at the end of the stripe: the right inset of a row, the bottom inset of a column.
   */
  public static final StripeSubregion TRAILING_HEADER = new StripeSubregion(4, "TRAILING_HEADER");
  /**
   * Either header: LEADING_HEADER | TRAILING_HEADER.
   */
  public static final StripeSubregion HEADER = new StripeSubregion(6, "HEADER");
  /**
   * The border at the start of the stripe: the top of a row, the left of a column.
   */
  public static final StripeSubregion NEAR_BORDER = new StripeSubregion(8, "NEAR_BORDER");
  /**
   * The border at the end of the stripe: the bottom of a row, the right of a column.
   */
  public static final StripeSubregion FAR_BORDER = new StripeSubregion(16, "FAR_BORDER");

  private static final StripeSubregion[] values = { NONE, STRIPE, LEADING_HEADER, TRAILING_HEADER, HEADER, NEAR_BORDER, FAR_BORDER };

  private StripeSubregion(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final StripeSubregion[] getItems() {
    return values;
  }

  @Override
  protected final StripeSubregion fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the named value for the ordinal; other combinations get an instance without a name.
   */
  public static final StripeSubregion fromOrdinal(int ordinal) {
    for (StripeSubregion value : values) {
      if (value.ordinal() == ordinal) {
        return value;
      }
    }
    return new StripeSubregion(ordinal, null);
  }

  public int value() {
    return this.ordinal();
  }
}
