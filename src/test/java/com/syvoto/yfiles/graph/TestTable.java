/*
 * Provides a minimal ITable for StripeExtensions tests: one root row and one root column, each
 * grown into a tree with add, which stores size, minimum size and insets on the new child. Derived
 * values such as actual size, actual insets, index, root and absolute bounds are delegated to
 * StripeExtensions, so tests exercise those methods through the plain stripe fields. Layout,
 * styles, labels, tags, lookups, removing and reparenting are inert: they return empty or null
 * values or do nothing.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.util.ArrayList;
import java.util.List;

/**
 * A table for tests: rows and columns that hold their owner, children, size, minimum size and
 * insets; everything else comes from StripeExtensions.
 */
public class TestTable implements ITable {
  /**
   * The root row has no owner, size and minimum size 0, and empty insets; the root column is built
   * the same way.
   */
  public final TestRow root = new TestRow(this, null, 0, 0, new InsetsD());
  public final TestColumn rootColumn = new TestColumn(this, null, 0, 0, new InsetsD());

  public IRectangle getLayout() { return RectD.getEmpty(); }
  public PointD getRelativeLocation() { return new PointD(); }
  public void setRelativeLocation(PointD value) { }
  public InsetsD getInsets() { return new InsetsD(); }
  public void setInsets(InsetsD value) { }
  public IRow getRootRow() { return root; }
  public IColumn getRootColumn() { return rootColumn; }
  /**
   * These setters write the stripe fields directly and require a stripe made by this table,
   * because of the cast to TestStripe.
   */
  public void setSize(IStripe stripe, double size) { ((TestStripe) stripe).size = size; }
  public void setStripeInsets(IStripe stripe, InsetsD insets) { ((TestStripe) stripe).insets = insets; }
  public void setMinimumSize(IStripe stripe, double minimumSize) { ((TestStripe) stripe).minimumSize = minimumSize; }
  /**
   * owner must be a non-null TestRow or TestColumn; index, style and tag are ignored, so the new
   * stripe always goes last.
   */
  public IRow createRow(IRow owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag) { return ((TestRow) owner).add(size, minimumSize, insets); }
  public IColumn createColumn(IColumn owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag) { return ((TestColumn) owner).add(size, minimumSize, insets); }
  public void remove(IStripe stripe) { }
  public void setParent(IStripe stripe, IStripe parent, int index) { }
  public <T> T lookup(Class<T> type) { return null; }

  /**
   * Holds the plain values of one stripe; the fields are package-visible so that TestTable's
   * setters can write them.
   */
  public abstract static class TestStripe implements IStripe {
    final ITable table;
    double size;
    double minimumSize;
    InsetsD insets;

    TestStripe(ITable table, double size, double minimumSize, InsetsD insets) {
      this.table = table;
      this.size = size;
      this.minimumSize = minimumSize;
      this.insets = insets;
    }

    public ITable getTable() { return table; }
    public INodeStyle getStyle() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    public IRectangle getLayout() { return RectD.getEmpty(); }
    public RectD getAbsoluteBounds(INode node) { return StripeExtensions.getAbsoluteBounds(this, node); }
    public double getSize() { return size; }
    public double getActualSize() { return StripeExtensions.getActualSize(this); }
    public double getMinimumSize() { return minimumSize; }
    public InsetsD getInsets() { return insets; }
    public InsetsD getActualInsets() { return StripeExtensions.getActualInsets(this); }
    public int getIndex() { return StripeExtensions.getIndex(this); }
    public boolean isRoot() { return StripeExtensions.isRoot(this); }
    public IStripe getRoot() { return StripeExtensions.getRoot(this); }
    /**
     * Tags are not kept: setTag drops the value and getTag always returns null.
     */
    public Object getTag() { return null; }
    public void setTag(Object value) { }
    public <T> T lookup(Class<T> type) { return null; }
  }

  /**
   * A row with its owner and its child rows; the order of add calls is the order getRows yields,
   * which decides indexes and leaf order.
   */
  public static class TestRow extends TestStripe implements IRow {
    final TestRow owner;
    final List<IRow> rows = new ArrayList<IRow>();

    /**
     * owner is null only for the table's root row.
     */
    TestRow(ITable table, TestRow owner, double size, double minimumSize, InsetsD insets) {
      super(table, size, minimumSize, insets);
      this.owner = owner;
    }

    /**
     * The child shares this row's table and is appended last; it is returned so tests can nest
     * further rows under it.
     */
    public TestRow add(double size, double minimumSize, InsetsD insets) {
      TestRow row = new TestRow(table, this, size, minimumSize, insets);
      rows.add(row);
      return row;
    }

    public IRow getOwner() { return owner; }
    /**
     * Returns the list itself, so later add calls are visible through earlier results.
     */
    public Iterable<IRow> getRows() { return rows; }
  }

  /**
   * Column counterpart of TestRow, with the same ownership and ordering rules.
   */
  public static class TestColumn extends TestStripe implements IColumn {
    final TestColumn owner;
    final List<IColumn> columns = new ArrayList<IColumn>();

    TestColumn(ITable table, TestColumn owner, double size, double minimumSize, InsetsD insets) {
      super(table, size, minimumSize, insets);
      this.owner = owner;
    }

    /**
     * Appends a child column that shares this column's table and returns it for further nesting.
     */
    public TestColumn add(double size, double minimumSize, InsetsD insets) {
      TestColumn column = new TestColumn(table, this, size, minimumSize, insets);
      columns.add(column);
      return column;
    }

    public IColumn getOwner() { return owner; }
    public Iterable<IColumn> getColumns() { return columns; }
  }
}
