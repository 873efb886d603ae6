package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.common.drawing.VoidNodeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.StripeLabelModel;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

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
  private IStripeDefaults rowDefaults = createStripeDefaults(StripeLabelModel.WEST);
  private IStripeDefaults columnDefaults = createStripeDefaults(StripeLabelModel.NORTH);

  /**
   * Creates an empty table at the origin of its node, without insets.
   */
  public Table() {
  }

  /**
   * Stripes are 100 large and at least 10, without a visible style; their labels are simple labels
   * in the header of the stripe: on the left of a row, on the top of a column.
   */
  private static IStripeDefaults createStripeDefaults(ILabelModelParameter labelModelParameter) {
    ILabelStyle labelStyle = Dependencies.getInstance().getSimpleLableStyleFactory().createSimpleLabelStyle();
    return new DefaultStripeDefaults(100, 10, VoidNodeStyle.INSTANCE, new DefaultGraph.DefaultLabelDefaults(labelStyle, labelModelParameter));
  }

  /**
   * Gets the defaults for new rows.
   */
  public IStripeDefaults getRowDefaults() {
    return rowDefaults;
  }

  public void setRowDefaults(IStripeDefaults value) {
    rowDefaults = value;
  }

  /**
   * Gets the defaults for new columns.
   */
  public IStripeDefaults getColumnDefaults() {
    return columnDefaults;
  }

  public void setColumnDefaults(IStripeDefaults value) {
    columnDefaults = value;
  }

  /**
   * A stripe whose lookup the table answers: the stripe answers what the table leaves to it.
   */
  public interface TableLookupDelegate
  {
    /**
     * Gets what the stripe itself provides for the type.
     */
    Object innerLookup(Class type);
  }

  /**
   * Looks up the type for the stripe. This table adds nothing to what the stripe provides.
   */
  public Object lookupStripe(TableLookupDelegate stripe, Class type) {
    return stripe.innerLookup(type);
  }

  /**
   * Adds a label to the stripe. A <code>null</code> preferred size is the size the style gives the
   * label.
   */
  public ILabel addLabel(IStripe stripe, ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
    TableStripe owner = own(stripe);
    StripeLabel label = new StripeLabel(owner, parameter, style, text);
    label.setTag(tag);
    label.preferredSize = preferredSize != null ? preferredSize : style.getRenderer().getPreferredSize(label, style);
    owner.labels.add(label);
    return label;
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
    final ListLabelCollection labels = new ListLabelCollection();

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

  /**
   * A label of a stripe, placed by its parameter.
   */
  static final class StripeLabel extends AbstractModelItem implements ILabel
  {
    final IStripe owner;
    final ILabelModelParameter parameter;
    final ILabelStyle style;
    final String text;
    SizeD preferredSize = new SizeD();

    StripeLabel(IStripe owner, ILabelModelParameter parameter, ILabelStyle style, String text) {
      this.owner = owner;
      this.parameter = parameter;
      this.style = style;
      this.text = text;
    }

    public ILabeledItem getOwner() {
      return owner;
    }

    public String getText() {
      return text;
    }

    public ILabelStyle getStyle() {
      return style;
    }

    public ILabelModelParameter getLabelModelParameter() {
      return parameter;
    }

    public SizeD getPreferredSize() {
      return preferredSize;
    }

    public IOrientedRectangle getLayout() {
      return parameter.getModel().getGeometry(parameter, this);
    }
  }

  /**
   * Stripe defaults whose style is shared by the new stripes.
   */
  static final class DefaultStripeDefaults implements IStripeDefaults
  {
    private final double size;
    private final double minimumSize;
    private final INodeStyle style;
    private final ILabelDefaults labels;

    DefaultStripeDefaults(double size, double minimumSize, INodeStyle style, ILabelDefaults labels) {
      this.size = size;
      this.minimumSize = minimumSize;
      this.style = style;
      this.labels = labels;
    }

    public double getSize() {
      return size;
    }

    public double getMinimumSize() {
      return minimumSize;
    }

    public INodeStyle getStyleInstance() {
      return style;
    }

    public ILabelDefaults getLabels() {
      return labels;
    }
  }
}
