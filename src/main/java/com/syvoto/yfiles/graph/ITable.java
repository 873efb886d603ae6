package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;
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
   * Creates a row as a child of the owner row, at the index (at the end for a negative index). A
   * negative size or minimum size and <code>null</code> insets stand for none given.
   */
  IRow createRow(IRow owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag);

  /**
   * Creates a column as a child of the owner column, at the index (at the end for a negative
   * index). A negative size or minimum size and <code>null</code> insets stand for none given.
   */
  IColumn createColumn(IColumn owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag);

  /**
   * Sets the size of a stripe of this table.
   */
  void setSize(IStripe stripe, double size);

  /**
   * Sets the minimum size of a stripe of this table.
   */
  void setMinimumSize(IStripe stripe, double minimumSize);

  /**
   * Sets the insets of a stripe of this table.
   */
  void setStripeInsets(IStripe stripe, InsetsD insets);

  /**
   * Sets the insets of a stripe of this table; the same as {@link #setStripeInsets(IStripe, InsetsD)}.
   */
  default void setInsets(IStripe stripe, InsetsD insets) {
    setStripeInsets(stripe, insets);
  }

  /**
   * Removes a stripe and its children from this table.
   */
  void remove(IStripe stripe);

  /**
   * Moves a stripe and its children to the given parent stripe of the same kind (a row to a row, a
   * column to a column), at the index among the parent's children (at the end for a negative index).
   */
  void setParent(IStripe stripe, IStripe parent, int index);
}
