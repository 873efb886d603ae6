/*
 * Answers lookups for a column with hit-test helpers, a bounds provider and a reshapeable, and
 * passes every other type to the fallback lookup. Reshaping changes only the column's size within
 * its table.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.geometry.IReshapeable;

public class DefaultColumnLookup extends DefaultItemLookup<IColumn> {
  public DefaultColumnLookup() {
    super(IColumn.class);
  }

  public DefaultColumnLookup(IColumn column) {
    super(IColumn.class, (com.syvoto.util.ILookup) column);
  }

  @Override
  protected Object lookup(IColumn item, Class type, com.syvoto.util.ILookup itemLookup, com.syvoto.util.ILookup fallbackLookup) {
    if (type == IStripeHitTestHelper.class) {
      return new DefaultColumn.ColumnHitTestHelper(item);
    }
    if (type == IBoundsProvider.class) {
      return new DefaultColumn.DefaultColumnBoundsProvider(item);
    }
    if (type == IReshapeable.class) {
      return new ColumnReshapeable(item);
    }
    return fallbackLookup.lookup(type);
  }

  private static class ColumnReshapeable implements IReshapeable {
    private final IStripe column;
    /**
     * The table is captured when the reshapeable is created; later changes to the column's table
     * are not seen.
     */
    private final ITable table;

    public ColumnReshapeable(IColumn column) {
      this.column = column;
      this.table = column.getTable();
    }

    /**
     * Only the width is used and position and height are ignored, so reshape(5, 5, 120, 80) sets
     * the column size to 120; without a table nothing changes.
     */
    public final void reshape(double x, double y, double width, double height) {
      if (table != null) {
        this.table.setSize(this.column, width);
      }
    }
  }
}
