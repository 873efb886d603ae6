package com.syvoto.yfiles.graph;

/**
 * A column of an {@link ITable}: a stripe that lines up its child columns from left to right.
 */
public interface IColumn extends IStripe
{
  /**
   * Gets the column that holds this column, or <code>null</code> for the root column of a table.
   */
  IColumn getOwner();

  /**
   * Gets the child columns of this column, in their order from left to right.
   */
  Iterable<IColumn> getColumns();
}
