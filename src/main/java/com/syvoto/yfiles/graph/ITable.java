package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;

/**
 * A table of rows and columns that a node carries.
 */
public interface ITable extends com.syvoto.util.ILookup
{
  /**
   * Gets the bounds of the table relative to its node.
   */
  IRectangle getLayout();

  PointD getRelativeLocation();

  void setRelativeLocation(PointD value);

  InsetsD getInsets();

  void setInsets(InsetsD value);

  /**
   * Gets the root row of the table; the rows of the table are its descendants.
   */
  IRow getRootRow();

  /**
   * Gets the root column of the table; the columns of the table are its descendants.
   */
  IColumn getRootColumn();

  /**
   * Sets the size of a stripe of this table.
   */
  void setSize(IStripe stripe, double size);

  /**
   * Sets the insets of a stripe of this table.
   */
  void setStripeInsets(IStripe stripe, InsetsD insets);

  /**
   * Removes a stripe and its children from this table.
   */
  void remove(IStripe stripe);
}
