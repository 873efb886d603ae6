package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.ModificationCounter;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.StripeHitTester;

import javafx.scene.Node;

/** 
 Default table renderer.
 @see TableNodeStyle
 @see ITable
 @see TableRenderingOrder
 @see #getHitTestable(INode, INodeStyle)
*/
public class TableNodeStyleRenderer
  implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator
{
  private TableNodeStyle style;

  protected final TableNodeStyle getStyle()
  {
    return style;
  }

  protected final void setStyle(TableNodeStyle value)
  {
    style = value;
  }

  private INode node;

  protected final INode getNode()
  {
    return node;
  }

  protected final void setNode(INode value)
  {
    node = value;
  }

  /** 
   Callback invoked whenever this renderer is configured for a node and style or looked up as itself.
   This method does nothing by default but may be overridden to do some initialization
   every time the style is queried.
  */
  protected void configure()
  {
  }

  /** 
   Returns a {@link IVisualCreator} instance that will be used for creating and updating the
   visual for the table.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IVisualCreator"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IVisualCreator getVisualCreator(INode node, INodeStyle style)
  {
    // Every getter reconfigures this single instance with the latest node and style, so a returned
    // object reflects only the most recent call.
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /** 
   Returns a {@link IBoundsProvider} instance that provides the bounds of this style's visualization.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IBoundsProvider"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style)
  {
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  /** 
   Returns a {@link IHitTestable} instance that will be used for determining the responsiveness of this style's visualization.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IHitTestable"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IHitTestable getHitTestable(INode node, INodeStyle style)
  {
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /** 
   Returns a {@link IMarqueeTestable} instance that will be used for determining the responsiveness of this style's visualization.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IMarqueeTestable"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style)
  {
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /** 
   Returns a {@link IVisibilityTestable} instance that will be used for determining the responsiveness of this style's visualization.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IVisibilityTestable"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style)
  {
    // Unlike the other getters, this and getContext do not call configure.
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /** 
   Returns a {@link IShapeGeometry} instance that describes the shape represented by this style.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="IShapeGeometry"/> instance that will be used to create this style's visualization.
  */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style)
  {
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      configure();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }

  /** 
   Returns a {@link ILookup} instance that will support context lookups for this style's visualization.
   @param  node The node to which the style instance belongs.
   @param  style The instance that provides the styling information, i.e. some style property.
   @return The <see cref="ILookup"/> instance that will be used to create this style's visualization.
  */
  @Override
  public ILookup getContext(INode node, INodeStyle style)
  {
    TableNodeStyle style2 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (style2 != null)
    {
      setStyle(style2);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  /** 
   Returns the bounds of the visual for this style implementation.
   @param  context The context to use.
   @return The bounds of the node.
  */
  @Override
  public RectD getBounds(ICanvasContext context)
  {
    return RectangleExtensions.toRectD(node.getLayout());
  }

  @Override
  public boolean isVisible(ICanvasContext context, RectD clip)
  {
    return getBounds(context).intersects(clip);
  }

  @Override
  public boolean isHit(IInputModeContext context, PointD location)
  {
    GeneralPath outline = getOutline();
    // Without an outline the layout is enlarged by the hit test radius; with one, a point hits
    // inside the area or within that radius of the path.
    return outline == null
      ? RectangleExtensions.toRectD(node.getLayout()).getEnlarged(context.getHitTestRadius()).contains(location, 0.0)
      : outline.areaContains(location) || outline.pathContains(location, context.getHitTestRadius());
  }

  @Override
  public boolean isInBox(IInputModeContext context, RectD rectangle)
  {
    return getBounds(context).intersects(rectangle);
  }

  @Override
  public PointD getIntersection(PointD inner, PointD outer)
  {
    GeneralPath outline = getOutline();
    if (outline == null)
    {
      return RectangleExtensions.toRectD(node.getLayout()).findLineIntersection(inner, outer);
    }
    else
    {
      // findLineIntersection returns a parameter along outer-to-inner; positive infinity means no
      // crossing, so null is returned. For t = 0.5 the result is the midpoint of outer and inner.
      double t = outline.findLineIntersection(outer, inner, 0.5d);
      return t < Double.POSITIVE_INFINITY ? PointD.add(outer, PointD.times(t, PointD.subtract(inner, outer))) : null;
    }
  }

  @Override
  public boolean isInside(PointD location)
  {
    GeneralPath outline = getOutline();
    return outline == null
      ? RectangleExtensions.toRectD(node.getLayout()).contains(location, 0.0)
      : outline.areaContains(location);
  }

  /** 
   Returns the geometrical shape of the style's visualization as a <see cref="GeneralPath"/> if possible.
   The default implementation returns <see langword="null"/>, so the layout of
   the <see cref="#getNode()">associated node</see> is used instead.
   @return The path of the outline or <see langword="null"/> if not supported.
  */
  @Override
  public GeneralPath getOutline()
  {
    return null;
  }

  protected ITable getTable()
  {
    return getStyle().getTable();
  }

  protected TableRenderingOrder getTableRenderingOrder()
  {
    return style.getTableRenderingOrder();
  }

  protected INodeStyle getBackgroundStyle()
  {
    return style.getBackgroundStyle();
  }

  public TableNodeStyleRenderer()
  {
  }

  @Override
  public Node createVisual(final IRenderContext context)
  {
    ITable table = getTable();
    TableVisualState tableVisualState = new TableVisualState();
    captureState(tableVisualState, table);
    // The background is added before the stripe group, even when null, so indices 0 and 1 are
    // fixed for updateVisual.
    tableVisualState.add(createBackgroundVisual(node, context));
    VisualGroup tableGroup = new VisualGroup();
    RectD layout = node != null ? RectangleExtensions.toRectD(node.getLayout()) : RectD.EMPTY;
    tableVisualState.setLayoutX(layout.getX());
    tableVisualState.setLayoutY(layout.getY());
    tableVisualState.add(tableGroup);
    if (table != null)
    {
      int currentIndex = 0;
      // Rows first means rows are added to the group before columns, so columns are painted over
      // rows; COLUMNS_FIRST is the reverse.
      switch (getTableRenderingOrder())
      {
        case ROWS_FIRST:
          for (IRow rowStripe : table.getRootRow().getChildRows())
          {
            currentIndex = createStripeVisuals(rowStripe, tableGroup, context, currentIndex);
          }
          for (IColumn columnStripe : table.getRootColumn().getChildColumns())
          {
            currentIndex = createStripeVisuals(columnStripe, tableGroup, context, currentIndex);
          }
          break;
        case COLUMNS_FIRST:
        default:
          for (IColumn columnStripe2 : table.getRootColumn().getChildColumns())
          {
            currentIndex = createStripeVisuals(columnStripe2, tableGroup, context, currentIndex);
          }
          for (IRow rowStripe2 : table.getRootRow().getChildRows())
          {
            currentIndex = createStripeVisuals(rowStripe2, tableGroup, context, currentIndex);
          }
          break;
      }
    }
    RenderContextExtensions.registerForChildrenIfNecessary(context, tableGroup, disposeCallback(tableGroup, TableNodeStyleRenderer.disposeChildrenId));
    RenderContextExtensions.registerForChildrenIfNecessary(context, tableVisualState, disposeCallback(tableVisualState, TableNodeStyleRenderer.disposeChildrenId));
    return tableVisualState;
  }

  /**
   * Shared identifier; disposeCallback only accepts this one id and throws
   * IllegalArgumentException for any other.
   */
  static final MethodId disposeChildrenId = MethodId.create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,javafx.scene.Node,boolean)");

  static IDisposeVisualCallback disposeCallback(final VisualGroup tableGroup, final MethodId dispatchId)
  {
    return new IDisposeVisualCallback()
    {
      @Override
      public Node dispose(IRenderContext context, Node node, boolean reuse)
      {
        if (dispatchId == TableNodeStyleRenderer.disposeChildrenId)
        {
          return tableGroup.disposeChildren(context, node, reuse);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual)
  {
    ITable table = getTable();
    TableVisualState tableVisualState = oldVisual instanceof TableVisualState ? (TableVisualState) oldVisual : null;
    if (table == null || tableVisualState == null)
    {
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }

    // Any table change bumps the modification counter, so stripe count or order may differ;
    // recreating avoids index mismatches in the positional stripe update.
    if (isStale(tableVisualState, table))
    {
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }

    // update background, if necessary
    Node oldBackgroundVisual = tableVisualState.getNullableChildren().get(0);
    Node newBackgroundVisual = updateBackgroundVisual(node, context, oldBackgroundVisual);
    if (newBackgroundVisual != oldBackgroundVisual)
    {
      int backgroundChildIndex = tableVisualState.getNullableChildren().indexOf(oldBackgroundVisual);
      tableVisualState.getNullableChildren().set(backgroundChildIndex, newBackgroundVisual);
      RenderContextExtensions.childVisualRemoved(context, oldBackgroundVisual);
    }
    // The stripe group is always the second child because createVisual adds the background first,
    // even when that background is null.
    VisualGroup tableGroup = (VisualGroup)tableVisualState.getNullableChildren().get(1);
    int currentIndex = 0;
    // This switch must visit stripes in exactly the order createVisual used, since
    // updateStripeVisual addresses children by running index; the default branch here is
    // ROWS_FIRST while createVisual defaults to COLUMNS_FIRST, which only matters for unknown
    // order values.
    switch (getTableRenderingOrder())
    {
        case COLUMNS_FIRST:
            for (IColumn columnStripe2 : table.getRootColumn().getChildColumns())
            {
                currentIndex = updateStripeVisuals(columnStripe2, tableGroup, context, currentIndex);
            }
            for (IRow rowStripe2 : table.getRootRow().getChildRows())
            {
                currentIndex = updateStripeVisuals(rowStripe2, tableGroup, context, currentIndex);
            }
            break;
        case ROWS_FIRST:
        default:
            for (IRow rowStripe : table.getRootRow().getChildRows())
            {
                currentIndex = updateStripeVisuals(rowStripe, tableGroup, context, currentIndex);
            }
            for (IColumn columnStripe : table.getRootColumn().getChildColumns())
            {
                currentIndex = updateStripeVisuals(columnStripe, tableGroup, context, currentIndex);
            }
            break;
    }

        RectD layout = node != null ? RectangleExtensions.toRectD(node.getLayout()) : RectD.EMPTY;
        tableVisualState.setLayoutX(layout.getX());
        tableVisualState.setLayoutY(layout.getY());

        RenderContextExtensions.registerForChildrenIfNecessary(context, tableGroup, disposeCallback(tableGroup, TableNodeStyleRenderer.disposeChildrenId));
        RenderContextExtensions.registerForChildrenIfNecessary(context, tableVisualState, disposeCallback(tableVisualState, TableNodeStyleRenderer.disposeChildrenId));
    return tableVisualState;
  }

  private void captureState(TableVisualState tableVisualState, ITable table)
  {
    // State is only recorded when the table offers a ModificationCounter; otherwise the captured
    // table stays null and the next update always recreates.
    ModificationCounter counter = LookupExtensions.lookup(ModificationCounter.class, table);
    if (counter != null)
    {
      tableVisualState.setModificationCount(counter.getModificationCount());
      tableVisualState.setTable(table);
      tableVisualState.setBackgroundStyle(getBackgroundStyle());
      tableVisualState.setTableRenderingOrder(getTableRenderingOrder());
    }
  }

  private boolean isStale(TableVisualState tableVisualState, ITable table)
  {
    ModificationCounter counter = LookupExtensions.lookup(ModificationCounter.class, table);
    // Stale when the rendering order, modification count, table instance or background style
    // differs; a table without a ModificationCounter was never captured, and this lookup would
    // then yield null.
    return counter == null || !tableVisualState.getTableRenderingOrder().equals(getTableRenderingOrder()) || tableVisualState.getModificationCount() != counter.getModificationCount() || tableVisualState.getTable() == null || !tableVisualState.getTable().equals(table) || tableVisualState.getBackgroundStyle() == null && getBackgroundStyle() != null || tableVisualState.getBackgroundStyle() != null && !tableVisualState.getBackgroundStyle().equals(getBackgroundStyle());
  }

  /**
   * Depth first, parent before children; returns the index after the last visual added so siblings
   * continue numbering where this subtree ended.
   */
  private int createStripeVisuals(IStripe stripe, VisualGroup tableGroup, IRenderContext context, int currentIndex)
  {
    int newIndex = createStripeVisual(stripe, tableGroup, context, currentIndex);
    for (IStripe childStripe : StripeExtensions.getChildStripes(stripe))
    {
      newIndex = createStripeVisuals(childStripe, tableGroup, context, newIndex);
    }
    return newIndex;
  }

  private int updateStripeVisuals(IStripe stripe, VisualGroup tableGroup, IRenderContext context, int currentIndex)
  {
    int newIndex = updateStripeVisual(stripe, tableGroup, context, currentIndex);
    for (IStripe childStripe : StripeExtensions.getChildStripes(stripe))
    {
      newIndex = updateStripeVisuals(childStripe, tableGroup, context, newIndex);
    }
    return newIndex;
  }

  /**
   * Stripes without an IVisualCreator contribute no child and do not advance the index, keeping
   * index and child positions aligned.
   */
  private int createStripeVisual(IStripe stripe, VisualGroup tableGroup, IRenderContext context, int currentIndex)
  {
    IVisualCreator creator = LookupExtensions.lookup(IVisualCreator.class, stripe);
    if (creator != null)
    {
      tableGroup.add(creator.createVisual(context));
      ++currentIndex;
    }
    return currentIndex;
  }

  private int updateStripeVisual(IStripe stripe, VisualGroup tableGroup, IRenderContext context, int currentIndex)
  {
    // The child at currentIndex is fetched only when the stripe has a creator; this relies on the
    // same stripes having creators as at creation time.
    IVisualCreator creator = LookupExtensions.lookup(IVisualCreator.class, stripe);
    if (creator != null)
    {
      Node stripeVisual = tableGroup.getNullableChildren().get(currentIndex);
      Node updatedVisual = creator.updateVisual(context, stripeVisual);
      if (updatedVisual != stripeVisual)
      {
        // The replaced visual is swapped in place and reported as removed so its dispose callbacks
        // run.
        tableGroup.getNullableChildren().set(currentIndex, updatedVisual);
        RenderContextExtensions.childVisualRemoved(context, stripeVisual);
      }
      ++currentIndex;
    }
    return currentIndex;
  }

  private Node createBackgroundVisual(INode parent, IRenderContext context)
  {
    SimpleNode virtualNode = new SimpleNode();
    virtualNode.setLayout(new MutableRectangle(PointD.ORIGIN, RectangleExtensions.toSizeD(parent.getLayout())));
    virtualNode.setLookupImplementation(ILookup.createWrapped(virtualNode.getLookupImplementation(), ILookup.createSingle(getTable(), ITable.class)));
    INodeStyle nodeStyle = getBackgroundStyle();
    if (nodeStyle != null)
    {
      return nodeStyle.getRenderer().getVisualCreator(virtualNode, nodeStyle).createVisual(context);
    }
    return null;
  }

  private Node updateBackgroundVisual(INode parent, IRenderContext context, Node oldVisual)
  {
    SimpleNode virtualNode = new SimpleNode();
    virtualNode.setLayout(new MutableRectangle(PointD.ORIGIN, RectangleExtensions.toSizeD(parent.getLayout())));
    virtualNode.setLookupImplementation(ILookup.createWrapped(virtualNode.getLookupImplementation(), ILookup.createSingle(getTable(), ITable.class)));
    INodeStyle nodeStyle = getBackgroundStyle();
    if (nodeStyle != null)
    {
      return nodeStyle.getRenderer().getVisualCreator(virtualNode, nodeStyle).updateVisual(context, oldVisual);
    }
    return null;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Any interface this renderer implements returns the renderer itself after configure.
    if (type.isInstance(this))
    {
      configure();
      return (TLookup) this;
    }
    if (type == ITable.class)
    {
      return (TLookup) getTable();
    }
    if (type == StripeHitTester.class)
    {
      ITable table = getTable();
      if (table != null)
      {
        // A fresh hit tester per call, honouring the current rendering order; null when there is
        // no table.
        return (TLookup) new StripeHitTester(table, getTableRenderingOrder());
      }
    }
    if (type == INodeInsetsProvider.class)
    {
      return (TLookup) new TableInsetsProvider();
    }
    return null;
  }

  private static class TableInsetsProvider
    implements INodeInsetsProvider
  {
    @Override
    public final InsetsD getInsets(INode node)
    {
      // Returns empty insets unless the node exposes a table with at least one row and one column.
      ITable table = LookupExtensions.lookup(ITable.class, node);
      if (table != null)
      {
        IEnumerable<IRow> rows = table.getRootRow().getChildRows();
        IEnumerable<IColumn> columns = table.getRootColumn().getChildColumns();
        if (CollectionExtensions.getEnumerator(rows).moveNext() && CollectionExtensions.getEnumerator(columns).moveNext())
        {
          InsetsD insets = TableExtensions.getAccumulatedInsets(table);
          IRow firstRow = IterableExtensions.first(rows);
          IRow lastRow = IterableExtensions.last(rows);
          double top = firstRow.getInsets().top;
          {
            // Follows only the first child at each nesting level, summing top insets down the
            // leading edge; for example 5 + 3 + 2 gives 10 for three nested rows.
            IRow next = firstRow;
            while ((next = IterableExtensions.<IRow>firstOrDefault(next.getChildRows())) != null)
            {
              top += next.getInsets().top;
            }
          }
          double bottom = lastRow.getInsets().bottom;
          {
            // Same walk along the last child at each level, summing bottom insets.
            IRow next2 = lastRow;
            while ((next2 = IterableExtensions.<IRow>lastOrDefault(next2.getChildRows())) != null)
            {
              bottom += next2.getInsets().bottom;
            }
          }
          IColumn firstColumn = IterableExtensions.first(columns);
          IColumn lastColumn = IterableExtensions.last(columns);
          double left = firstColumn.getInsets().left;
          {
            IColumn next3 = firstColumn;
            while ((next3 = IterableExtensions.<IColumn>firstOrDefault(next3.getChildColumns())) != null)
            {
              left += next3.getInsets().left;
            }
          }
          double right = lastColumn.getInsets().right;
          {
            IColumn next4 = lastColumn;
            while ((next4 = IterableExtensions.<IColumn>lastOrDefault(next4.getChildColumns())) != null)
            {
              right += next4.getInsets().right;
            }
          }
          // The accumulated table insets are enlarged by the outermost stripe insets on each side.
          return insets.getEnlarged(InsetsD.fromLTRB(left, top, right, bottom));
        }
      }
      return InsetsD.EMPTY;
    }

    public TableInsetsProvider()
    {
    }
  }

  /**
   * Root visual of the table; also stores what the visual was built from so updateVisual can
   * detect staleness.
   */
  private static class TableVisualState
    extends VisualGroup
  {
    /** 
     Gets or sets the current modification count
    */
    private long modificationCount;

    public final long getModificationCount()
    {
      return modificationCount;
    }

    public final void setModificationCount(long value)
    {
      modificationCount = value;
    }

    private ITable table;

    public final ITable getTable()
    {
      return table;
    }

    public final void setTable(ITable value)
    {
      table = value;
    }

    private INodeStyle backgroundStyle;

    public final INodeStyle getBackgroundStyle()
    {
      return backgroundStyle;
    }

    public final void setBackgroundStyle(INodeStyle value)
    {
      backgroundStyle = value;
    }

    /**
     * Defaults to COLUMNS_FIRST until captureState sets it; isStale compares against it even when
     * no state was captured.
     */
    private TableRenderingOrder tableRenderingOrder = TableRenderingOrder.COLUMNS_FIRST;

    public final TableRenderingOrder getTableRenderingOrder()
    {
      return tableRenderingOrder;
    }

    public final void setTableRenderingOrder(TableRenderingOrder value)
    {
      tableRenderingOrder = value;
    }

    public TableVisualState()
    {
    }
  }

}
