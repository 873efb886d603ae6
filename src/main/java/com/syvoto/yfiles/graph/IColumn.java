package com.syvoto.yfiles.graph;

/**
 * A column of an {@link ITable}: a stripe that lines up its child columns from left to right.
 */
public interface IColumn extends IStripe
{
  /**
   * Gets the column that holds this column, or <code>null</code> for the root column of a table.
   */
  default IColumn getOwner() {
    return getParentColumn();
  }

  /**
   * Gets the child columns of this column, in their order from left to right.
   */
  default Iterable<IColumn> getColumns() {
    return getChildColumns();
  }

  /**
   * Gets the column that holds this column, as the newer generation calls it: the same as
   * {@link #getOwner()}. A column implements one of the two.
   */
  default IColumn getParentColumn() {
    return getOwner();
  }

  /**
   * Gets the child columns of this column, as the newer generation calls it: the same as
   * {@link #getColumns()}. A column implements one of the two.
   */
  default com.syvoto.yfiles.utils.IEnumerable<IColumn> getChildColumns() {
    return com.syvoto.yfiles.utils.IEnumerable.create(getColumns());
  }
}
