package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IHitTestable;

/**
 * Gives the hit tests for the subregions of a stripe: its headers, its borders and the stripe
 * as a whole. The tests take locations relative to the node of the table.
 */
public interface IStripeHitTestHelper
{
  IHitTestable getLeadingHeaderHitTestable();

  IHitTestable getTrailingHeaderHitTestable();

  IHitTestable getStripeHitTestable();

  /**
   * Gets the hit test for the border at the start of the stripe: the top of a row, the left of a
   * column.
   */
  IHitTestable getNearBorderHitTestable();

  /**
   * Gets the hit test for the border at the end of the stripe: the bottom of a row, the right of
   * a column.
   */
  IHitTestable getFarBorderHitTestable();
}
