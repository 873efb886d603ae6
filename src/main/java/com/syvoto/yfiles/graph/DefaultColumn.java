/*
 * Models one table column that can hold nested child columns, each child keeping a back-reference
 * to the parent that the add, insert and remove methods set. updateLayout places a column by
 * walking its parent's children from left to right and summing their actual sizes, so sibling
 * order decides horizontal position. Lookups go through the owning Table's lookupStripe when there
 * is one, otherwise through innerLookup, which returns this column or new hit-test, bounds and
 * label helpers. The nested classes supply hit testing for headers, body and side borders, plus
 * bounds, for both the drawing API and the view API.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.HitTestableHandler;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link IColumn}.
 */
@GraphML(markupExtensionConverter = ColumnMarkupExtensionConverter.class)
@Internal
@Deprecated
public class DefaultColumn extends AbstractStripe implements IColumn, Table.TableLookupDelegate {
  /**
   * Child columns in display order; updateLayout uses this order to offset each child
   * horizontally.
   */
  private List<IColumn> columns = new ArrayList<>();
  private IColumn parentColumn;
  /**
   * Backs getChildColumns; clone rebuilds it together with columns so the copy's view reads the
   * copy's own list.
   */
  private IListEnumerable<IColumn> columnsView = IListEnumerable.create(columns);

  // region IColumn Members

  /**
   * The column that contains this column.
   * <p>
   * This reflects the parent/child nesting relations of the columns.
   * </p>
   * <p>
   * If this column is part of a hierarchy this property returns the parent.
   * Otherwise, this property is <code>null</code>.
   * </p>
   * <p>
   * The {@link #getChildColumns} provides the inverse relation.
   * </p>
   * @see #getChildColumns
   * @see IColumn#getParentColumn()
   */
  public final IColumn getParentColumn() {
    return this.parentColumn;
  }

  /**
   * Package-private so that only addColumn, insertColumn and removeColumn change the parent link,
   * keeping it in step with the parent's list.
   */
  final void setParentColumn(IColumn column) {
    this.parentColumn = column;
  }

  /**
   * The columns that are displayed inside this column.
   * @see IColumn#getChildColumns()
   * @see IColumn#getParentColumn()
   */
  @GraphML(visibility = GraphMLMemberVisibility.CONTENT)
  public final IEnumerable<IColumn> getChildColumns() {
    return this.columnsView;
  }

  /**
   * Adds a column to the collection of columns contained by this column.
   * This method is meant to construct columns directly in code.
   * <p>
   * <b>Note</b> that this implementation does <i>not</i> track model changes.
   * </p>
   */
  @Internal
  @Deprecated
  public final void addColumn(IColumn column) {
    ((DefaultColumn)column).setParentColumn(this);
    // The cast requires a DefaultColumn and throws ClassCastException for any other IColumn; there
    // is no duplicate check, so adding the same column twice lists it twice.
    this.columns.add(column);
  }

  /**
   * The parent link is cleared even if the column is not in this list, and List.remove drops only
   * the first occurrence.
   */
  final void removeColumn(IColumn column) {
    ((DefaultColumn) column).setParentColumn(null);
    this.columns.remove(column);
  }

  /**
   * The index must lie between 0 and the current child count inclusive, or ArrayList throws
   * IndexOutOfBoundsException.
   */
  final void insertColumn(IColumn column, int index) {
    ((DefaultColumn) column).setParentColumn(this);
    this.columns.add(index, column);
  }

  // endregion

  // region Layout

  protected void updateLayout() {
    // These defaults of an empty rectangle and zero insets stay in effect when the parent is a
    // root stripe but the column has no table.
    IRectangle parentLayout = new MutableRectangle(RectD.EMPTY);
    InsetsD parentInsets = new InsetsD();
    // A column without a parent gets an empty size and keeps its old position.
    if (null == this.getParentColumn()) {
      RectangleExtensions.resize(this.mutableLayout,SizeD.EMPTY);
      return;
    }
    else if (!StripeExtensions.isRoot(this.getParentColumn())) {
      //non-top-level columns are placed inside their parent column
      IColumn parent = this.getParentColumn();
      // Children start inside the parent's insets, so the parent's header bands stay free.
      parentLayout = parent.getLayout();
      parentInsets = parent.getInsets();
    } else if (this.getTable() != null) {
      //top level columns are aligned with the table stripe
      ITable table = this.getTable();
      parentLayout = table.getLayout();
      InsetsD accumulatedInsets = TableExtensions.getAccumulatedInsets(table);
      // Left and right come from the table's accumulated insets, while top and bottom come from
      // the table's own insets.
      parentInsets = InsetsD.fromLTRB(accumulatedInsets.left, table.getInsets().top, accumulatedInsets.right, table.getInsets().bottom);
    }

    // Example: a parent at (100, 50) with left inset 10 and top inset 20 gives a start of (110,
    // 70) before any sibling is counted.
    PointD location = PointD.add(RectangleExtensions.getTopLeft(parentLayout),new PointD(parentInsets.left, parentInsets.top));
    double actualSize = StripeExtensions.getActualSize(this);
    // Each sibling before this one moves the start right by its actual size; with siblings of 50
    // and 30 before it, this column's x becomes 110 + 50 + 30 = 190.
    for (IColumn column : this.getParentColumn().getChildColumns()) {
      if (column == this) {
        PointExtensions.relocate(this.mutableLayout,location);
        // Height fills the parent minus its vertical insets, for example 300 - (20 + 10) = 270.
        RectangleExtensions.resize(this.mutableLayout,new SizeD(actualSize, parentLayout.getHeight() - parentInsets.getVerticalInsets()));
        return;
      }
      // If this column is not among its parent's children, the loop ends without changing the
      // layout.
      location = PointD.add(location , new PointD(StripeExtensions.getActualSize(column), 0d));
    }
  }

  // endregion

  // region Styles

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Only a Table instance routes through lookupStripe; any other ITable implementation, or no
    // table, goes straight to innerLookup.
    Table table = this.getTable() instanceof Table ? (Table)this.getTable() : null;
    return table != null ? (TLookup)table.lookupStripe(this, type) : (TLookup)this.innerLookup(type);
  }

  public final Object innerLookup(Class type) {
    // Hit-test helpers and bounds providers are created fresh on each request and read the layout
    // only when queried, so they reflect later layout changes.
    if (type == com.syvoto.yfiles.view.input.IStripeHitTestHelper.class) {
      return new ColumnStripeHitTestHelper(this);
    } else if (type == IBoundsProvider.class) {
      return new ColumnBoundsProvider(this);
    } else if (type == IVisualCreator.class) {
      return this.getVisualCreator();
    } else if (type == IStripe.class) {
      return this;
    } else if (type == IStripeLabelSupport.class) {
      return new StripeLabelSupport(this);
    } else if (type == INodeStyle.class) {
      return this.getStyle();
    }else if (type == ITagOwner.class) {
      return this;
    } else if (type.isInstance(this)) {
      return this;
    } else {
      return super.lookup(type);
    }
  }

  @Override
  public String toString() {
    // A labelled column prints its first label's text; an unlabelled one prints its layout, such
    // as "IColumn [0.0, 0.0, 100.0, 300.0]".
    if (this.getLabels().size() > 0) {
      return this.getLabels().getItem(0).getText();
    }
    RectD l = RectangleExtensions.toRectD(this.getLayout());
    return "IColumn [" + (l.x) + ", " + (l.y) + ", " + (l.width) + ", " + (l.height) + "]";
  }

  @Override
  public DefaultColumn clone() {
    // super.clone starts from a field copy, so the child list is replaced below; otherwise the
    // original and the copy would share one children list.
    DefaultColumn copy = (DefaultColumn)super.clone();
    copy.setSizeInternal(this.getSize());
    copy.setMinimumSizeInternal(this.getMinimumSize());
    copy.columns = new ArrayList<IColumn>();
    for (Object o : this.getChildColumns())   {
      // Each child is copied with copyStripe and attached through addColumn, which makes the copy,
      // not this column, the new child's parent.
      copy.addColumn((IColumn)this.copyStripe((IColumn)o));
    }

    copy.columnsView = IListEnumerable.create(copy.columns);
    return copy;
  }

  // endregion

  @Deprecated
  @com.syvoto.util.annotation.Internal
  public static final class ColumnHitTestHelper implements IStripeHitTestHelper {
    /**
     * Holds the column whose current layout every hit test reads; DefaultColumnLookup returns this
     * helper for the drawing API.
     */
    private final IColumn column;

    public ColumnHitTestHelper(final IColumn column) {
      this.column = column;
    }

    // region IStripeHitTestHelper Members

    public final IHitTestable getLeadingHeaderHitTestable() {
      return new ColumnHeaderHitTestable(this.column, true);
    }

    public final IHitTestable getTrailingHeaderHitTestable() {
      return new ColumnHeaderHitTestable(this.column, false);
    }

    public final IHitTestable getStripeHitTestable() {
      return HitTestable.create(new HitTestableHandler() {
        @Override
        public boolean isHit(PointD location, ICanvasContext context) {
          // The body test covers the whole layout, headers included, and uses no hit-test radius.
          return com.syvoto.yfiles.system.RectangleExtensions.toRectD(column.getLayout()).contains(location);
        }
      });
    }

    public final IHitTestable getNearBorderHitTestable() {
      return new ColumnBorderHitTestable(this.column, true);
    }

    public final IHitTestable getFarBorderHitTestable() {
      return new ColumnBorderHitTestable(this.column, false);
    }

    // endregion

    private static final class ColumnHeaderHitTestable implements IHitTestable {
      private final IColumn column;
      private final boolean leading;

      public ColumnHeaderHitTestable(final IColumn column, final boolean leading) {
        this.column = column;
        this.leading = leading;
      }

      public final boolean isHit(final PointD location, final ICanvasContext context) {
        RectD l = com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.column.getLayout());
        // Example: for layout (0, 0, 100, 300) with an actual top inset of 20, the leading header
        // is (0, 0, 100, 20); with a bottom inset of 15, the trailing header is (0, 285, 100, 15).
        RectD headerRect = // leading header at the top, trailing header at the bottom
                this.leading
                        ? new RectD(l.getTopLeft(), new SizeD(l.width, StripeExtensions.getActualInsets(this.column).top))
                        : new RectD(PointD.subtract(l.getBottomLeft(),
                        new PointD(0, StripeExtensions.getActualInsets(this.column).bottom)),
                        new SizeD(l.width, StripeExtensions.getActualInsets(this.column).bottom));
        // The hit-test radius widens the header band, so points just outside it still count.
        return headerRect.contains(location, context.getHitTestRadius());
      }
    }

    private static final class ColumnBorderHitTestable implements IHitTestable {
      private final IColumn column;
      private final boolean leading;

      public ColumnBorderHitTestable(final IColumn column, final boolean leading) {
        this.column = column;
        this.leading = leading;
      }

      public final boolean isHit(final PointD location, final ICanvasContext context) {
        RectD l = com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.column.getLayout());
        // The leading border is the left vertical edge and the trailing one is the right edge,
        // each matched within the hit-test radius.
        if (this.leading) {
          return location.hitsLineSegment(l.getTopLeft(), l.getBottomLeft(), context.getHitTestRadius());
        }
        return location.hitsLineSegment(l.getTopRight(), l.getBottomRight(), context.getHitTestRadius());
      }
    }
  }

  @Deprecated
  @com.syvoto.util.annotation.Internal
  public static class DefaultColumnBoundsProvider implements com.syvoto.yfiles.drawing.IBoundsProvider {
    private final IColumn dec;

    public DefaultColumnBoundsProvider(final IColumn dec) {
      this.dec = dec;
    }

    public final RectD getBounds(
            final ICanvasContext context) {
      return com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.dec.getLayout());
    }
  }

  /**
   * Uses the same header and border geometry as ColumnHitTestHelper, but for the view input API,
   * which passes the context first; innerLookup returns this helper.
   */
  static final class ColumnStripeHitTestHelper implements com.syvoto.yfiles.view.input.IStripeHitTestHelper {
    private final IColumn column;

    public ColumnStripeHitTestHelper(final IColumn column) {
      this.column = column;
    }

    // region IStripeHitTestHelper Members

    public final com.syvoto.yfiles.view.input.IHitTestable getLeadingHeaderHitTestable() {
      return new StripeHeaderHitTestable(this.column, true);
    }

    public final com.syvoto.yfiles.view.input.IHitTestable getTrailingHeaderHitTestable() {
      return new StripeHeaderHitTestable(this.column, false);
    }

    public final com.syvoto.yfiles.view.input.IHitTestable getStripeHitTestable() {
      return new StripeBodyHitTestable(this.column);
    }

    public final com.syvoto.yfiles.view.input.IHitTestable getNearBorderHitTestable() {
      return new StripeBorderHitTestable(this.column, true);
    }

    public final com.syvoto.yfiles.view.input.IHitTestable getFarBorderHitTestable() {
      return new StripeBorderHitTestable(this.column, false);
    }

    // endregion

    private static final class StripeHeaderHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IColumn column;
      private final boolean leading;

      public StripeHeaderHitTestable(final IColumn column, final boolean leading) {
        this.column = column;
        this.leading = leading;
      }

      public final boolean isHit(final IInputModeContext context, final PointD location) {
        RectD l = RectangleExtensions.toRectD(this.column.getLayout());
        RectD headerRect = // leading header at the top, trailing header at the bottom
                this.leading
                        ? new RectD(l.getTopLeft(), new SizeD(l.width, StripeExtensions.getActualInsets(this.column).top))
                        : new RectD(PointD.subtract(l.getBottomLeft(),
                        new PointD(0, StripeExtensions.getActualInsets(this.column).bottom)),
                        new SizeD(l.width, StripeExtensions.getActualInsets(this.column).bottom));
        return headerRect.contains(location, context.getHitTestRadius());
      }
    }

    private static final class StripeBodyHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IColumn column;

      public StripeBodyHitTestable(final IColumn column) {
        this.column = column;
      }

      public final boolean isHit(final IInputModeContext context, final PointD location) {
        // Unlike the headers and borders, the body test passes a radius of 0.0, so only points
        // inside the layout count.
        return RectangleExtensions.toRectD(this.column.getLayout()).contains(location, 0.0);
      }
    }

    private static final class StripeBorderHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IColumn column;
      private final boolean nearSide;

      public StripeBorderHitTestable(final IColumn column, final boolean nearSide) {
        this.column = column;
        this.nearSide = nearSide;
      }

      public final boolean isHit(final IInputModeContext context, final PointD location) {
        RectD l = RectangleExtensions.toRectD(this.column.getLayout());
        // nearSide selects the left edge, otherwise the right edge.
        if (this.nearSide) {
          return location.hitsLineSegment(l.getTopLeft(), l.getBottomLeft(), context.getHitTestRadius());
        }
        return location.hitsLineSegment(l.getTopRight(), l.getBottomRight(), context.getHitTestRadius());
      }
    }
  }

  /**
   * innerLookup returns this for the view IBoundsProvider; the bounds are the column's layout at
   * the time of the call.
   */
  static class ColumnBoundsProvider implements IBoundsProvider {
    private final IColumn column;

    public ColumnBoundsProvider(final IColumn column) {
      this.column = column;
    }

    public final RectD getBounds(final com.syvoto.yfiles.view.ICanvasContext context) {
      return RectangleExtensions.toRectD(this.column.getLayout());
    }
  }
}
