package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ITable;

/**
 * Table node style that draws one given table for every node it is set on.
 */
public class TableNodeStyle extends AbstractTableNodeStyle {
  private final ITable table;

  /**
   * Creates a style that draws the given table.
   */
  public TableNodeStyle(ITable table) {
    this.table = table;
  }

  /**
   * Gets the table this style draws.
   */
  public final ITable getTable() {
    return table;
  }

  /**
   * Returns a provider that answers this style's table for any node.
   */
  @Override
  public ITableProvider getTableProvider() {
    return new ITableProvider() {
      @Override
      public ITable getTable(INode node, ILookup context) {
        return table;
      }
    };
  }

  /**
   * Creates a shallow copy; the copy draws the same table.
   */
  @Override
  public TableNodeStyle clone() {
    return (TableNodeStyle) super.clone();
  }
}
