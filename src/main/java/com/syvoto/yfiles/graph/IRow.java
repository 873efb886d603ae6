package com.syvoto.yfiles.graph;

/**
 * A row of an {@link ITable}: a stripe that stacks its child rows from top to bottom.
 */
public interface IRow extends IStripe
{
  /**
   * Gets the row that holds this row, or <code>null</code> for the root row of a table.
   */
  IRow getOwner();

  /**
   * Gets the child rows of this row, in their order from top to bottom.
   */
  Iterable<IRow> getRows();
}
