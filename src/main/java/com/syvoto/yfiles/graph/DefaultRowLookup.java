/*
 * Extends the default item lookup for rows by creating a stripe hit-test helper, a drawing bounds
 * provider and a reshape handler for the queried row. Any other type is passed on to the next
 * lookup in the chain. The item constructor casts the row to ILookup.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.geometry.IReshapeable;

public class DefaultRowLookup extends DefaultItemLookup<IRow> {
  public DefaultRowLookup() {
    super(IRow.class);
  }
  
  public DefaultRowLookup(final IRow item) {
    super(IRow.class, (com.syvoto.util.ILookup) item);
  }
  
  @Override
  protected Object lookup(final IRow tag, final Class type, final com.syvoto.util.ILookup r, final com.syvoto.util.ILookup lookup) {
    if (type == IStripeHitTestHelper.class) {
      return new DefaultRow.RowHitTestHelper(tag);
    }
    if (type == IBoundsProvider.class) {
      return new DefaultRow.DefaultRowBoundsProvider(tag);
    }
    if (type == IReshapeable.class) {
      return new DefaultRowLookup.RowReshapeable(tag);
    }
    return lookup.lookup(type);
  }
  
  /**
   * Captures the row's table when it is created. reshape ignores x, y and width and sets the row's
   * size in that table to height; if the row had no table at creation, reshape does nothing.
   */
  private static class RowReshapeable implements IReshapeable {
    private final IStripe row;
    
    private final ITable table;
    
    public RowReshapeable(final IRow row) {
      this.row = row;
      this.table = row.getTable();
    }
    
    @Override
    public final void reshape(final double x, final double y, final double width, final double height) {
      if ((this.table != null)) {
        this.table.setSize(this.row, height);
      }
    }
  }
}
