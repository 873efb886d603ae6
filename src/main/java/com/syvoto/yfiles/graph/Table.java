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
 * The default implementation of {@link ITable}: a tree of rows below its root row and a tree of
 * columns below its root column.
 * <p>
 * The table lies at its relative location in its node. Its own insets surround the stripes. The
 * rows span the width of the table within its insets and are stacked from top to bottom, the
 * columns span its height within its insets and are lined up from left to right; each stripe is
 * as large as its actual size (see {@link StripeExtensions#getActualSize(IStripe)}), and the
 * children of a stripe start after its leading insets.
 * </p>
 */
public class Table implements ITable
{
  private final Row rootRow = new Row(this, null);
  private final Column rootColumn = new Column(this, null);
  private InsetsD insets = new InsetsD();
  private PointD relativeLocation = PointD.ORIGIN;

  /**
   * Creates an empty table at the origin of its node, without insets.
   */
  public Table() {
  }

  /**
   * Gets the bounds of the table relative to its node: at its relative location, as large as its
   * stripes and its insets.
   */
  public IRectangle getLayout() {
    return new RectD(relativeLocation.x, relativeLocation.y,
        insets.left + StripeExtensions.getActualSize(rootColumn) + insets.right,
        insets.top + StripeExtensions.getActualSize(rootRow) + insets.bottom);
  }

  public PointD getRelativeLocation() {
    return relativeLocation;
  }

  public void setRelativeLocation(PointD value) {
    relativeLocation = value;
  }

  public InsetsD getInsets() {
    return insets;
  }

  public void setInsets(InsetsD value) {
    insets = value;
  }

  public IRow getRootRow() {
    return rootRow;
  }

  public IColumn getRootColumn() {
    return rootColumn;
  }

  /**
   * Gets the rows directly below the root row.
   */
  public Iterable<IRow> getRows() {
    return rootRow.getRows();
  }

  /**
   * Gets the columns directly below the root column.
   */
  public Iterable<IColumn> getColumns() {
    return rootColumn.getColumns();
  }

  /**
   * Creates a row as a child of the owner row (of the root row if the owner is <code>null</code>),
   * at the index (at the end for a negative index). A negative size or minimum size leaves the row
   * without one, so that it is as large as its insets need; <code>null</code> insets are empty
   * insets.
   */
  public IRow createRow(IRow owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag) {
    Row parent = owner != null ? ownRow(owner) : rootRow;
    Row row = new Row(this, parent);
    init(row, size, minimumSize, insets, style, tag);
    add(parent.rows, row, index);
    return row;
  }

  /**
   * Creates a column as a child of the owner column (of the root column if the owner is
   * <code>null</code>), at the index (at the end for a negative index). A negative size or
   * minimum size leaves the column without one, so that it is as large as its insets need;
   * <code>null</code> insets are empty insets.
   */
  public IColumn createColumn(IColumn owner, int index, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag) {
    Column parent = owner != null ? ownColumn(owner) : rootColumn;
    Column column = new Column(this, parent);
    init(column, size, minimumSize, insets, style, tag);
    add(parent.columns, column, index);
    return column;
  }

  private static void init(TableStripe stripe, double size, double minimumSize, InsetsD insets, INodeStyle style, Object tag) {
    stripe.size = size;
    stripe.minimumSize = minimumSize;
    stripe.insets = insets != null ? insets : new InsetsD();
    stripe.style = style;
    stripe.tag = tag;
  }

  private static <T> void add(List<T> list, T item, int index) {
    if (index < 0 || index > list.size()) {
      list.add(item);
    } else {
      list.add(index, item);
    }
  }

  public void setSize(IStripe stripe, double size) {
    own(stripe).size = size;
  }

  public void setMinimumSize(IStripe stripe, double minimumSize) {
    own(stripe).minimumSize = minimumSize;
  }

  public void setStripeInsets(IStripe stripe, InsetsD insets) {
    own(stripe).insets = insets;
  }

  /**
   * Removes a stripe and its children from this table; a root stripe can't be removed.
   */
  public void remove(IStripe stripe) {
    TableStripe own = own(stripe);
    if (own instanceof Row && ((Row) own).owner != null) {
      ((Row) own).owner.rows.remove(own);
    } else if (own instanceof Column && ((Column) own).owner != null) {
      ((Column) own).owner.columns.remove(own);
    } else {
      throw new IllegalArgumentException("A root stripe can't be removed.");
    }
  }

  /**
   * Moves a row or column and its children to the given parent of the same kind; a root stripe
   * can't be moved, nor can a stripe be moved into itself or below one of its children.
   */
  public void setParent(IStripe stripe, IStripe parent, int index) {
    TableStripe own = own(stripe);
    TableStripe newParent = own(parent);
    if (StripeExtensions.isRoot(own) || newParent == own || StripeExtensions.isAncestor(own, newParent)) {
      throw new IllegalArgumentException("The stripe can't be moved there.");
    }
    if (own instanceof Row && newParent instanceof Row) {
      Row row = (Row) own;
      row.owner.rows.remove(row);
      row.owner = (Row) newParent;
      add(row.owner.rows, row, index);
    } else if (own instanceof Column && newParent instanceof Column) {
      Column column = (Column) own;
      column.owner.columns.remove(column);
      column.owner = (Column) newParent;
      add(column.owner.columns, column, index);
    } else {
      throw new IllegalArgumentException("A row belongs below a row, a column below a column.");
    }
  }

  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }

  private TableStripe own(IStripe stripe) {
    if (!(stripe instanceof TableStripe) || ((TableStripe) stripe).table != this) {
      throw new IllegalArgumentException("The stripe does not belong to this table.");
    }
    return (TableStripe) stripe;
  }

  private Row ownRow(IRow row) {
    return (Row) own(row);
  }

  private Column ownColumn(IColumn column) {
    return (Column) own(column);
  }

  /**
   * The data that rows and columns share; the table changes it.
   */
  private abstract static class TableStripe implements IStripe
  {
    final Table table;
    double size;
    double minimumSize;
    InsetsD insets = new InsetsD();
    INodeStyle style;
    Object tag;
    private final ListLabelCollection labels = new ListLabelCollection();

    TableStripe(Table table) {
      this.table = table;
    }

    public ITable getTable() {
      return table;
    }

    public INodeStyle getStyle() {
      return style;
    }

    public IListEnumerable<ILabel> getLabels() {
      return labels;
    }

    public double getSize() {
      return size;
    }

    public double getMinimumSize() {
      return minimumSize;
    }

    public InsetsD getInsets() {
      return insets;
    }

    public double getActualSize() {
      return StripeExtensions.getActualSize(this);
    }

    public InsetsD getActualInsets() {
      return StripeExtensions.getActualInsets(this);
    }

    public RectD getAbsoluteBounds(INode node) {
      return StripeExtensions.getAbsoluteBounds(this, node);
    }

    public int getIndex() {
      return StripeExtensions.getIndex(this);
    }

    public boolean isRoot() {
      return StripeExtensions.isRoot(this);
    }

    public IStripe getRoot() {
      return StripeExtensions.getRoot(this);
    }

    public Object getTag() {
      return tag;
    }

    public void setTag(Object value) {
      tag = value;
    }

    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      return type.isInstance(this) ? (TLookup) this : null;
    }

    /**
     * Gets the offset of the stripe along its direction from the start of the stripes of the
     * table: a root stripe starts at 0, a child after the leading insets of its parent and the
     * actual sizes of the siblings before it.
     */
    final double getOffset() {
      IStripe parent = StripeExtensions.getParent(this);
      if (parent == null) {
        return 0;
      }
      double offset = ((TableStripe) parent).getOffset() + StripeExtensions.getLeadingInsets(parent);
      for (IStripe sibling : StripeExtensions.getChildren(parent)) {
        if (sibling == this) {
          break;
        }
        offset += StripeExtensions.getActualSize(sibling);
      }
      return offset;
    }
  }

  private static final class Row extends TableStripe implements IRow
  {
    Row owner;
    final List<IRow> rows = new ArrayList<IRow>();

    Row(Table table, Row owner) {
      super(table);
      this.owner = owner;
    }

    public IRow getOwner() {
      return owner;
    }

    public Iterable<IRow> getRows() {
      return rows;
    }

    /**
     * Gets the bounds of the row relative to the node of the table.
     */
    public IRectangle getLayout() {
      IRectangle tableLayout = table.getLayout();
      return new RectD(tableLayout.getX() + table.insets.left, tableLayout.getY() + table.insets.top + getOffset(),
          StripeExtensions.getActualSize(table.rootColumn), getActualSize());
    }
  }

  private static final class Column extends TableStripe implements IColumn
  {
    Column owner;
    final List<IColumn> columns = new ArrayList<IColumn>();

    Column(Table table, Column owner) {
      super(table);
      this.owner = owner;
    }

    public IColumn getOwner() {
      return owner;
    }

    public Iterable<IColumn> getColumns() {
      return columns;
    }

    /**
     * Gets the bounds of the column relative to the node of the table.
     */
    public IRectangle getLayout() {
      IRectangle tableLayout = table.getLayout();
      return new RectD(tableLayout.getX() + table.insets.left + getOffset(), tableLayout.getY() + table.insets.top,
          getActualSize(), StripeExtensions.getActualSize(table.rootRow));
    }
  }
}
