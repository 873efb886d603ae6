/*
 * Models one table row that keeps an ordered list of child rows and a link to its parent row. It
 * places itself vertically below the siblings that precede it in the parent's child list. Type
 * lookups are answered with hit-test helpers, bounds providers, its style or the row itself.
 * addRow, insertRow and removeRow keep the parent link and the child list in step by setting the
 * child's parent as they change the list. lookup goes through the owning Table when there is one,
 * and otherwise falls back to innerLookup. Each nested helper wraps an IRow and reads its layout
 * on every call, so it follows later layout changes.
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
import java.util.Iterator;
import java.util.List;

@Deprecated
@GraphML(markupExtensionConverter = RowMarkupExtensionConverter.class)
@Internal
public class DefaultRow extends AbstractStripe implements IRow, Table.TableLookupDelegate {
  /**
   * Backing list for childRows. The constructor and clone both build childRows over this list, so
   * the two fields must always refer to the same list.
   */
  private List<IRow> childRowList;
  
  private IRow parentRow;
  
  private IListEnumerable<IRow> childRows;
  
  public DefaultRow() {
    this.childRowList = new ArrayList<IRow>();
    this.childRows = IListEnumerable.create(this.childRowList);
  }
  
  @Override
  public final IRow getParentRow() {
    return this.parentRow;
  }
  
  /**
   * Package-private; in this class only addRow, removeRow and insertRow call it, which keeps the
   * parent link matched to list membership.
   */
  final void setParentRow(final IRow value) {
    this.parentRow = value;
  }
  
  @GraphML(visibility = GraphMLMemberVisibility.CONTENT)
  @Override
  public final IEnumerable<IRow> getChildRows() {
    return this.childRows;
  }
  
  /**
   * Casts the argument to DefaultRow, so passing any other IRow implementation throws
   * ClassCastException. The row is appended after the existing children, which makes it the
   * bottom-most sibling in updateLayout.
   */
  @Deprecated
  @Internal
  public final void addRow(final IRow row) {
    ((DefaultRow) row).setParentRow(this);
    this.childRowList.add(row);
  }
  
  /**
   * Clears the parent link first, then removes the row from the list; ArrayList.remove uses equals
   * and takes out only the first match.
   */
  final void removeRow(final IRow row) {
    ((DefaultRow) row).setParentRow(null);
    this.childRowList.remove(row);
  }
  
  /**
   * idx must be between 0 and the current child count inclusive, as ArrayList.add(int, E)
   * requires; the row then sits at that position in the stacking order.
   */
  final void insertRow(final IRow row, final int idx) {
    ((DefaultRow) row).setParentRow(this);
    this.childRowList.add(idx, row);
  }
  
  @Override
  public String toString() {
    // Prefers the text of the first label; with no labels it prints the layout, for example "IRow
    // [0.0, 20.0, 100.0, 30.0]".
    if (this.getLabels().size() > 0) {
      return this.getLabels().getItem(0).getText();
    }
    final RectD bounds = RectangleExtensions.toRectD(this.getLayout());
    return "IRow [" + bounds.x + ", " + bounds.y + ", " + bounds.width + ", " + bounds.height + "]";
  }
  
  @Override
  public DefaultRow clone() {
    // super.clone copies fields shallowly, so childRowList would still be the original's list; it
    // is replaced below. Size and minimum size are copied through the internal setters.
    final DefaultRow result = ((DefaultRow) super.clone());
    result.setSizeInternal(this.getSize());
    result.setMinimumSizeInternal(this.getMinimumSize());
    result.childRowList = new ArrayList<IRow>();
    Iterator<IRow> i = this.getChildRows().iterator();
    while (i.hasNext()) {
      // Each child is cloned through cloneChild and attached with addRow, so the copies name the
      // clone as their parent rather than the original.
      result.addRow((IRow) this.cloneChild(i.next()));
    }
    // Rebuilt because the shallow copy of childRows still wraps the original row's list.
    result.childRows = IListEnumerable.create(result.childRowList);
    return result;
  }
  
  @Override
  protected void updateLayout() {
    // Defaults of an empty area and zero insets remain in use only when the parent is a root and
    // there is no table.
    IRectangle areaRect = new MutableRectangle(RectD.EMPTY);
    InsetsD areaInsets = new InsetsD();
    // A row without a parent gets an empty size and keeps its old position.
    if ((this.getParentRow() == null)) {
      RectangleExtensions.resize(this.layoutRectangle, SizeD.EMPTY);
      return;
    } else if ((!StripeExtensions.isRoot(this.getParentRow()))) {
      IRow parentStripe = this.getParentRow();
      areaRect = parentStripe.getLayout();
      areaInsets = parentStripe.getInsets();
    } else if ((this.getTable() != null)) {
      ITable table = this.getTable();
      areaRect = table.getLayout();
      final InsetsD accInsets = TableExtensions.getAccumulatedInsets(table);
      areaInsets = InsetsD.fromLTRB(
        table.getInsets().left, accInsets.top, 
        table.getInsets().right, table.getInsets().bottom);
    }
    // The first child starts at the area's top-left corner, shifted right by the left inset and
    // down by the top inset.
    PointD position = PointD.add(RectangleExtensions.getTopLeft(areaRect), new PointD(areaInsets.left, areaInsets.top));
    final double thisSize = StripeExtensions.getActualSize(this);
    // Walks the siblings in order and adds each earlier sibling's actual size to y. Example: area
    // at (0,0) with width 200, left inset 30, top inset 10 and right inset 0, and earlier siblings
    // of 40 and 50. This row is then placed at (30,100) with width 170. If this row is not in its
    // parent's list, the loop ends and the layout is left unchanged.
    for (IRow row : this.getParentRow().getChildRows()) {
      if ((row == this)) {
        PointExtensions.relocate(this.layoutRectangle, position);
        RectangleExtensions.resize(this.layoutRectangle, new SizeD((areaRect.getWidth() - areaInsets.getHorizontalInsets()), thisSize));
        return;
      }
      position = PointD.add(position, new PointD(0, StripeExtensions.getActualSize(row)));
    }
    
  }
  
  @Override
  public <TLookup extends Object> TLookup lookup(final Class<TLookup> type) {
    // When the table is a Table, it is asked through lookupStripe; any other ITable, or no table
    // at all, goes straight to innerLookup.
    final ITable table = getTable();
    final Table table_ = (table instanceof Table ? (Table) table : null);
    return ((table_ != null) ? (TLookup) table_.lookupStripe(this, type) : (TLookup) this.innerLookup(type));
  }
  
  @Override
  public final Object innerLookup(final Class type) {
    // Exact type matches are tested first. The isInstance check then returns this row for any type
    // it implements, and only other types reach super.lookup. The hit-test helper and the bounds
    // provider are created anew on every call.
    if (type == com.syvoto.yfiles.view.input.IStripeHitTestHelper.class) {
      return new DefaultRow.StripeRowHitTestHelper(this);
    } else if (type == IBoundsProvider.class) {
      return new DefaultRow.RowBoundsProvider(this);
    } else if (type == IVisualCreator.class) {
      return this.getVisualCreator();
    } else if (type == IStripe.class) {
      return this;
    } else if (type == IStripeLabelSupport.class) {
      return new AbstractStripe.StripeLabelSupport(this);
    } else if (type == INodeStyle.class) {
      return this.getStyle();
    } else if (type == ITagOwner.class) {
      return this;
    }
    else if (type.isInstance(this)) {
      return this;
    }
    return super.lookup(type);
  }
  
  @Deprecated
  @com.syvoto.util.annotation.Internal
  public static class DefaultRowBoundsProvider implements com.syvoto.yfiles.drawing.IBoundsProvider {
    private final IRow row;
    
    public DefaultRowBoundsProvider(final IRow row) {
      this.row = row;
    }
    
    @Override
    public final RectD getBounds(final ICanvasContext canvasContext) {
      return com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.row.getLayout());
    }
  }
  
  @Deprecated
  @com.syvoto.util.annotation.Internal
  public final static class RowHitTestHelper implements IStripeHitTestHelper {
    private final IRow row;
    
    public RowHitTestHelper(final IRow row) {
      this.row = row;
    }
    
    @Override
    public final IHitTestable getLeadingHeaderHitTestable() {
      return new DefaultRow.RowHitTestHelper.RowHeaderHitTestable(this.row, true);
    }
    
    @Override
    public final IHitTestable getTrailingHeaderHitTestable() {
      return new DefaultRow.RowHitTestHelper.RowHeaderHitTestable(this.row, false);
    }
    
    @Override
    public final IHitTestable getStripeHitTestable() {
      return HitTestable.create(new HitTestableHandler() {
        @Override
        public boolean isHit(final PointD point, final ICanvasContext context) {
          // The whole row is hit when the point lies inside its current layout; no hit-test radius
          // is applied.
          return com.syvoto.yfiles.system.RectangleExtensions.toRectD(RowHitTestHelper.this.row.getLayout()).contains(point);
        }
      });
    }
    
    @Override
    public final IHitTestable getNearBorderHitTestable() {
      return new DefaultRow.RowHitTestHelper.RowBorderHitTestable(this.row, true);
    }
    
    @Override
    public final IHitTestable getFarBorderHitTestable() {
      return new DefaultRow.RowHitTestHelper.RowBorderHitTestable(this.row, false);
    }
    
    private final static class RowBorderHitTestable implements IHitTestable {
      private final IRow row;
      
      private final boolean leadingEdge;
      
      public RowBorderHitTestable(final IRow row, final boolean leadingEdge) {
        this.row = row;
        this.leadingEdge = leadingEdge;
      }
      
      @Override
      public final boolean isHit(final PointD p, final ICanvasContext c) {
        final RectD bounds = com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.row.getLayout());
        // Tests whether the point is within the context's hit-test radius of the top edge, for the
        // leading side, or of the bottom edge otherwise.
        return (this.leadingEdge ? p.hitsLineSegment(bounds.getTopLeft(), bounds.getTopRight(), c.getHitTestRadius()) : p.hitsLineSegment(bounds.getBottomLeft(), bounds.getBottomRight(), c.getHitTestRadius()));
      }
    }
    
    private final static class RowHeaderHitTestable implements IHitTestable {
      private final IRow row;
      
      private final boolean leadingEdge;
      
      public RowHeaderHitTestable(final IRow row, final boolean leadingEdge) {
        this.row = row;
        this.leadingEdge = leadingEdge;
      }
      
      @Override
      public final boolean isHit(final PointD p, final ICanvasContext c) {
        final RectD bounds = com.syvoto.yfiles.system.RectangleExtensions.toRectD(this.row.getLayout());
        // Header strip of full row height whose width is the actual left inset, anchored at the
        // left, or the actual right inset, anchored at the right. Example: bounds from x 0 to 200
        // with a right inset of 20 give a trailing strip from x 180, 20 wide.
        final RectD rect = (this.leadingEdge ? new RectD(bounds.getTopLeft(), new SizeD(StripeExtensions.getActualInsets(this.row).left, bounds.height)) : new RectD(PointD.subtract(bounds.getTopRight(), new PointD(StripeExtensions.getActualInsets(this.row).right, 0)), new SizeD(StripeExtensions.getActualInsets(this.row).right, bounds.height))).clone();
        return rect.contains(p, c.getHitTestRadius());
      }
    }
  }
  
  /**
   * Same geometry as RowHitTestHelper, but implemented against the input-package hit-test
   * interface, whose isHit takes an IInputModeContext first; innerLookup returns this variant.
   */
  static final class StripeRowHitTestHelper implements com.syvoto.yfiles.view.input.IStripeHitTestHelper {
    private final IRow row;
    
    public StripeRowHitTestHelper(final IRow row) {
      this.row = row;
    }
    
    @Override
    public final com.syvoto.yfiles.view.input.IHitTestable getLeadingHeaderHitTestable() {
      return new DefaultRow.StripeRowHitTestHelper.HeaderHitTestable(this.row, true);
    }
    
    @Override
    public final com.syvoto.yfiles.view.input.IHitTestable getTrailingHeaderHitTestable() {
      return new DefaultRow.StripeRowHitTestHelper.HeaderHitTestable(this.row, false);
    }
    
    @Override
    public final com.syvoto.yfiles.view.input.IHitTestable getStripeHitTestable() {
      return new DefaultRow.StripeRowHitTestHelper.StripeHitTestable(this.row);
    }
    
    @Override
    public final com.syvoto.yfiles.view.input.IHitTestable getNearBorderHitTestable() {
      return new DefaultRow.StripeRowHitTestHelper.BorderHitTestable(this.row, true);
    }
    
    @Override
    public final com.syvoto.yfiles.view.input.IHitTestable getFarBorderHitTestable() {
      return new DefaultRow.StripeRowHitTestHelper.BorderHitTestable(this.row, false);
    }
    
    private final static class BorderHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IRow row;
      
      private final boolean leadingEdge;
      
      public BorderHitTestable(final IRow row, final boolean leadingEdge) {
        this.row = row;
        this.leadingEdge = leadingEdge;
      }
      
      @Override
      public final boolean isHit(final IInputModeContext context, final PointD p) {
        final RectD bounds = RectangleExtensions.toRectD(this.row.getLayout());
        // Hit when the point is within the input context's hit-test radius of the top edge, or of
        // the bottom edge for the far border.
        return (this.leadingEdge ? p.hitsLineSegment(bounds.getTopLeft(), bounds.getTopRight(), context.getHitTestRadius()) : p.hitsLineSegment(bounds.getBottomLeft(), bounds.getBottomRight(), context.getHitTestRadius()));
      }
    }
    
    private final static class HeaderHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IRow row;
      
      private final boolean leadingEdge;
      
      public HeaderHitTestable(final IRow row, final boolean leadingEdge) {
        this.row = row;
        this.leadingEdge = leadingEdge;
      }
      
      @Override
      public final boolean isHit(final IInputModeContext context, final PointD p) {
        final RectD bounds = RectangleExtensions.toRectD(this.row.getLayout());
        final RectD rect = (this.leadingEdge ? new RectD(bounds.getTopLeft(), new SizeD(StripeExtensions.getActualInsets(this.row).left, bounds.height)) : new RectD(PointD.subtract(bounds.getTopRight(), new PointD(StripeExtensions.getActualInsets(this.row).right, 0)), new SizeD(StripeExtensions.getActualInsets(this.row).right, bounds.height)));
        return rect.contains(p, context.getHitTestRadius());
      }
    }
    
    private final static class StripeHitTestable implements com.syvoto.yfiles.view.input.IHitTestable {
      private final IRow row;
      
      public StripeHitTestable(final IRow row) {
        this.row = row;
      }
      
      @Override
      public final boolean isHit(final IInputModeContext context, final PointD p) {
        RectD _layout = RectangleExtensions.toRectD(this.row.getLayout());
        // Passes a tolerance of 0, so unlike the header and border tests only points inside the
        // layout count.
        return _layout.contains(p, 0);
      }
    }
  }
  
  /**
   * Bounds provider for the view package, returned by innerLookup; it reports the row's layout at
   * call time.
   */
  static class RowBoundsProvider implements IBoundsProvider {
    private final IRow row;
    
    public RowBoundsProvider(final IRow row) {
      this.row = row;
    }
    
    @Override
    public final RectD getBounds(final com.syvoto.yfiles.view.ICanvasContext context) {
      return RectangleExtensions.toRectD(this.row.getLayout());
    }
  }
}
