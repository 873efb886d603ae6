package com.syvoto.yfiles.view.input;

/**
 * Gives the hit tests of the parts of a table stripe: its headers, its body and its borders.
 */
public interface IStripeHitTestHelper {
  IHitTestable getLeadingHeaderHitTestable();

  IHitTestable getTrailingHeaderHitTestable();

  IHitTestable getStripeHitTestable();

  IHitTestable getNearBorderHitTestable();

  IHitTestable getFarBorderHitTestable();
}
