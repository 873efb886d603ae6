package com.syvoto.yfiles.graph;

/**
 * A row of an {@link ITable}: a stripe that stacks its child rows from top to bottom.
 */
public interface IRow extends IStripe
{
  /**
   * Gets the row that holds this row, or <code>null</code> for the root row of a table.
   */
  default IRow getOwner() {
    return getParentRow();
  }

  /**
   * Gets the child rows of this row, in their order from top to bottom.
   */
  default Iterable<IRow> getRows() {
    return getChildRows();
  }

  /**
   * Gets the row that holds this row, as the newer generation calls it: the same as
   * {@link #getOwner()}. A row implements one of the two.
   */
  default IRow getParentRow() {
    return getOwner();
  }

  /**
   * Gets the child rows of this row, as the newer generation calls it: the same as
   * {@link #getRows()}. A row implements one of the two.
   */
  default com.syvoto.yfiles.utils.IEnumerable<IRow> getChildRows() {
    return com.syvoto.yfiles.utils.IEnumerable.create(getRows());
  }
}
