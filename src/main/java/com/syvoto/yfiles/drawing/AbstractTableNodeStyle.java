package com.syvoto.yfiles.drawing;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.ILookup;
import com.syvoto.util.IterableExtensions;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.common.drawing.VoidShapeGeometry;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.ModificationCounter;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public abstract class AbstractTableNodeStyle extends SimpleAbstractNodeStyle<CanvasContainer> implements ITableNodeStyle {

    /**
     * Initializes a new instance of the {@link com.syvoto.yfiles.drawing.AbstractTableNodeStyle} class.
     */
    public AbstractTableNodeStyle() {
        super(CanvasContainer.class);
    }


    /**
     * By default every table has a white background with a black outline. Setting null draws no
     * background.
     */
    private INodeStyle backgroundStyle = new BackgroundRectangleStyle(Color.WHITE, Pens.getBlack());
    /**
     * Defines the order in which the visualizations for the table columns and rows are drawn.
     */
    private TableRenderingOrder tableRenderingOrder = TableRenderingOrder.COLUMNS_FIRST;

    /**
     * The rendering order of columns and rows.
     *
     * The default value is {@link com.syvoto.yfiles.drawing.TableRenderingOrder#COLUMNS_FIRST}.
     * @return The current value of the property.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TableRenderingOrder.class, stringValue = "COLUMNS_FIRST")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final TableRenderingOrder getTableRenderingOrder() {
        return tableRenderingOrder;
    }

    /**
     * The rendering order of columns and rows.
     *
     * The default value is {@link com.syvoto.yfiles.drawing.TableRenderingOrder#COLUMNS_FIRST}.
     * @param value The new value for the property.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TableRenderingOrder.class, stringValue = "COLUMNS_FIRST")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setTableRenderingOrder(TableRenderingOrder value) {
        tableRenderingOrder = value;
    }

    /**
     * Defines the drawing of the background of the whole table.
     * @return The current value of the property.
     * @see INodeStyle
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final INodeStyle getBackgroundStyle() {
        return backgroundStyle;
    }

    /**
     * Defines the drawing of the background of the whole table.
     * @param value The new value for the property.
     * @see INodeStyle
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setBackgroundStyle(INodeStyle value) {
        backgroundStyle = value;
    }

    /**
     * The provider implementation that will provide the table instance for this style.
     * @return The current value of the property.
     */
    @Override
    public abstract ITableProvider getTableProvider();

    /**
     * Creates the visual for a node.
     * @param node The node to which this style instance is assigned.
     * @param context The render context.
     * @return The visual representation for the node.
     */
    @Override
    protected CanvasContainer createVisual(INode node, IRenderContext context) {
        ITable table = getTableProvider().getTable(node, context);
        CanvasContainer container = new CanvasContainer();
        // The state tag records what the visual was built from. updateVisual compares against it
        // to decide between updating in place and rebuilding.
        StyleStateTags.setStateTag(container, createStyleState(table));
        container.add(createBackgroundVisual(node, context));
        
        CanvasContainer tableContainer = new CanvasContainer();
        IRectangle layout = node.getLayout();
        // The whole container is placed at the node's location, so all child visuals use
        // coordinates relative to the node.
        container.setLayoutX(layout.getX());
        container.setLayoutY(layout.getY());
        container.add(tableContainer);
        
        if (table != null) {
            
            // Counts the visuals already placed in tableContainer. The running total is threaded
            // through every call so that updateVisual can later find each stripe's visual by the
            // same position.
            int osbStartIndex = 0;
            switch (getTableRenderingOrder()) {
                case COLUMNS_FIRST:
                    // add column visuals
                    for(IColumn column : table.getRootColumn().getColumns()) {
                        osbStartIndex = addStripeVisuals(column, tableContainer, context, osbStartIndex);
                    }
                    // add row visuals
                    for(IRow row : table.getRootRow().getRows()) {
                        osbStartIndex = addStripeVisuals(row, tableContainer, context, osbStartIndex);
                    }
                    break;
                case ROWS_FIRST:
                    // add row visuals
                    for(IRow row : table.getRootRow().getRows()) {
                        osbStartIndex = addStripeVisuals(row, tableContainer, context, osbStartIndex);
                    }
                    // add column visuals
                    for(IColumn column : table.getRootColumn().getColumns()) {
                        osbStartIndex = addStripeVisuals(column, tableContainer, context, osbStartIndex);
                    }
                    break;
            }
        }
        
        return container;
    }

    private TableStyleState createStyleState(ITable table) {
        if (table == null) {
            return null;
        }
        ModificationCounter modification = table.lookup(ModificationCounter.class);
        if(modification != null) {
           TableStyleState newState = new TableStyleState();
           newState.setModificationCount(modification.getModificationCount());
           newState.setTable(table);
           newState.setBackgroundStyle2(getBackgroundStyle());
           newState.setRenderingOrder(getTableRenderingOrder());
           return newState;
        }

        return null;
    }

    private static class TableStyleState {
        private long modificationCount;

        public final long getModificationCount() {
            return modificationCount;
        }

        public final void setModificationCount(long value) {
            modificationCount = value;
        }

        private ITable table;

        public final ITable getTable2() {
            return table;
        }

        public final void setTable(ITable value) {
            table = value;
        }

        /**
         * Two states match only if the rendering order, modification count, table instance and
         * background style all agree; a change in any one makes updateVisual rebuild. The
         * background style may be null and is compared null-safely.
         */
        public final boolean matchesState(TableStyleState other) {
            return other.getRenderingOrder().equals(getRenderingOrder()) &&
                    other.getModificationCount() == getModificationCount() &&
                    other.getTable2().equals(getTable2()) &&
                    Objects.equals(other.getBackgroundStyle2(), getBackgroundStyle2());
        }

        private INodeStyle backgroundStyle;

        public final INodeStyle getBackgroundStyle2() {
            return backgroundStyle;
        }

        public final void setBackgroundStyle2(INodeStyle value) {
            backgroundStyle = value;
        }

        private TableRenderingOrder renderingOrder = TableRenderingOrder.COLUMNS_FIRST;

        /**
         * The rendering order of columns and rows.
         *
         * The default value is {@link com.syvoto.yfiles.drawing.TableRenderingOrder#COLUMNS_FIRST}.
         * @return The current value of the property.
         */
        public final TableRenderingOrder getRenderingOrder() {
            return renderingOrder;
        }

        /**
         * The rendering order of columns and rows.
         *
         * The default value is {@link com.syvoto.yfiles.drawing.TableRenderingOrder#COLUMNS_FIRST}.
         * @param value The new value for the property.
         */
        public final void setRenderingOrder(TableRenderingOrder value) {
            renderingOrder = value;
        }

        @Override
        public boolean equals(Object other) {
            if (null == other) {
                return false;
            }
            // An exact class comparison, so instances of a subclass never count as equal.
            if (other.getClass() != TableStyleState.class) {
                return false;
            }

            return matchesState((TableStyleState) other);
        }

    }

    /**
     * Asks all stripes for visuals and updates the visuals.
     * @param node The node.
     * @param context The context.
     * @param cur The current visual.
     * @return The updated visual.
     * @see com.syvoto.yfiles.drawing.AbstractTableNodeStyle#updateStripeVisual
     */
    @Override
    protected CanvasContainer updateVisual(INode node, IRenderContext context, CanvasContainer cur) {
        final ITable table = getTableProvider().getTable(node, context);
        if (table == null) {
            return createVisual(node, context);
        }
        final Object state = StyleStateTags.getStateTag(cur);
        if(state == null) {
            return createVisual(node, context);
        }
        TableStyleState tableState = createStyleState(table);

        // A null state means the table has no ModificationCounter, so nothing proves the old
        // visual is still current and a full rebuild is needed.
        if (tableState == null || !tableState.equals(state)) {
            return createVisual(node, context);
        }
        
        // The background visual is always child 0 and the table container child 1, the order
        // createVisual adds them in; updating in place relies on that layout.
        Node backgroundVisual = cur.getNullableChildren().get(0);
        Node newBackgroundVisual = updateBackgroundVisual(node, context, backgroundVisual);
        // Replace the child only when the background style returned a different node; an in-place
        // update leaves the slot untouched.
        if(newBackgroundVisual != backgroundVisual) {
            int backgroundIndex = cur.getNullableChildren().indexOf(backgroundVisual);
            cur.getNullableChildren().set(backgroundIndex, newBackgroundVisual);
        }
        
        CanvasContainer tableContainer = (CanvasContainer) cur.getNullableChildren().get(1);

        // The running index must walk the stripes in exactly the order createVisual used, so the
        // same rendering order and depth-first traversal are repeated here; otherwise a stripe
        // would be handed another stripe's visual.
        int osbStartIndex = 0;
        switch (getTableRenderingOrder()) {
            case COLUMNS_FIRST:
                // update column visuals
                for (IColumn column : table.getRootColumn().getColumns()) {
                    osbStartIndex = updateStripeVisuals(column, tableContainer, context, osbStartIndex);
                }
                // update row visuals
                for (IRow row : table.getRootRow().getRows()) {
                    osbStartIndex = updateStripeVisuals(row, tableContainer, context, osbStartIndex);
                }
                break;
            case ROWS_FIRST:
                // update row visuals
                for (IRow row : table.getRootRow().getRows()) {
                    osbStartIndex = updateStripeVisuals(row, tableContainer, context, osbStartIndex);
                }
                // update column visuals
                for (IColumn column : table.getRootColumn().getColumns()) {
                    osbStartIndex = updateStripeVisuals(column, tableContainer, context, osbStartIndex);
                }
                break;
        }

        IRectangle layout = node.getLayout();
        cur.setLayoutX(layout.getX());
        cur.setLayoutY(layout.getY());
        
        return cur;
    }

    /**
     * Adds a new visual for the hierarchy of stripes, starting with the passed stripe.
     * @param stripe The stripe to create the visual for.
     * @param container The parent visual.
     * @param osbIndex The index of the next child visual.
     * @return The index of the next child visual.
     * @see com.syvoto.yfiles.drawing.AbstractTableNodeStyle#addStripeVisual
     */

    private int addStripeVisuals(IStripe stripe, CanvasContainer container, IRenderContext context, int osbIndex) {
        // The parent's visual is added before those of its children, so nested stripes are drawn
        // above their parents.
        osbIndex = addStripeVisual(stripe, container, context, osbIndex);
        for(IStripe child : StripeExtensions.getChildren(stripe)) {
            osbIndex = addStripeVisuals(child, container, context, osbIndex);
        }
        return osbIndex;
    }

    /**
     * Updates the Stripe visuals.
     * @param stripe The stripe.
     * @param container The container with the visual.
     * @param context The context.
     * @param osbIndex The index.
     * @return The index of the next child visual.
     */
    private int updateStripeVisuals(IStripe stripe, CanvasContainer container, IRenderContext context, int osbIndex) {
        osbIndex = updateStripeVisual(stripe, container, context, osbIndex);
        for(IStripe child : StripeExtensions.getChildren(stripe)) {
            osbIndex = updateStripeVisuals(child, container, context, osbIndex);
        }

        return osbIndex;
    }

    /**
     * Adds a new visual for the specific stripe.
     * @param stripe The stripe to create the visual for.
     * @param container The parent visual.
     * @param osbIndex The current child index.
     * @return The next child index.
     */
    private int addStripeVisual(IStripe stripe, CanvasContainer container, IRenderContext context, int osbIndex) {
        IVisualCreator visualCreator = stripe.lookup(IVisualCreator.class);
        if (visualCreator != null) {
            Node v = visualCreator.createVisual(context);
            container.add(v);
            // Only stripes that contributed a visual advance the index. For example, with three
            // stripes where only the first and third have creators, the returned indices are 1, 1,
            // 2.
            osbIndex++;
        }
        return osbIndex;
    }

    private int updateStripeVisual(IStripe stripe, CanvasContainer tableItems, IRenderContext context, int osbIndex) {
        // The old child is fetched at osbIndex only for a stripe with a creator. The index only
        // advances for stripes that have a creator, mirroring addStripeVisual, so child positions
        // stay aligned only while the set of stripes with creators is unchanged. That holds
        // because a changed modification count forces a rebuild.
        IVisualCreator visualCreator = stripe.lookup(IVisualCreator.class);
        if (visualCreator != null) {
            Node v_old = tableItems.getNullableChildren().get(osbIndex);
            Node v = visualCreator.updateVisual(context, v_old);
            if (v != v_old) {
                tableItems.getNullableChildren().set(osbIndex, v);
            }
            osbIndex++;
        }

        return osbIndex;
    }

    private Node createBackgroundVisual(INode node, IRenderContext context) {
        SimpleNode dummyNode = new SimpleNode();
        dummyNode.setLayout(new Rectangle(PointD.getOrigin(), RectangleExtensions.getSize(node.getLayout())));
        dummyNode.setLookupImplementation(
                Lookups.wrapped(dummyNode.getLookup(), Lookups.single(getTableProvider().getTable(node, context), ITable.class)));
        // With no background style a null child is added. It still takes slot 0, so the table
        // container stays at index 1.
        if(getBackgroundStyle() != null) {
                    return getBackgroundStyle().getRenderer().getVisualCreator(dummyNode, getBackgroundStyle()).createVisual(context);
        }

        return null;
    }

    private Node updateBackgroundVisual(INode node, IRenderContext context, Node oldVisual) {
        SimpleNode dummyNode = new SimpleNode();
        dummyNode.setLayout(new Rectangle(PointD.getOrigin(), RectangleExtensions.getSize(node.getLayout())));
        dummyNode.setLookupImplementation(
                Lookups.wrapped(dummyNode.getLookup(), Lookups.single(getTableProvider().getTable(node, context), ITable.class)));
        if(getBackgroundStyle() != null) {
            return getBackgroundStyle().getRenderer().getVisualCreator(dummyNode, getBackgroundStyle()).updateVisual(context, oldVisual);
        }

        return null;
    }

    /**
     * Adds the {@link com.syvoto.yfiles.graph.ITable} instance, as well as the {@link com.syvoto.yfiles.drawing.AbstractTableNodeStyle.TableInsetsProvider} to the lookup.
     * @param node The node.
     * @param type The type to query.
     * @return An instance of the requested type, or {@code null} if the type could not be found.
     * @see com.syvoto.yfiles.drawing.AbstractTableNodeStyle.TableInsetsProvider
     */
    @Override
    protected Object lookup(INode node, Class type) {
        if(type == ITable.class) {
            // The table is resolved through the renderer's context for this node on every lookup,
            // not cached.
            return getTableProvider().getTable(node, getRenderer().getContext(node, this));
        } else if(type == StripeHitTestEnumerator.class) {
            ITable table = getTableProvider().getTable(node, getRenderer().getContext(node, this));
            if(table != null) {
                // A hit-test enumerator is only given out when a table exists; otherwise the
                // lookup falls through to the base class.
                return new StripeHitTestEnumerator(table, getTableRenderingOrder());
            }
        } else if(type == IInsetsProvider.class) {
            return new TableInsetsProvider();
        }
        return super.lookup(node, type);
    }

    /**
     * Adds an event handler to the PropertyChanged event.
     * @param value The event handler.
     */
    @Override
    public final void addPropertyChangedListener(PropertyChangeListener value) {
        // Listeners are combined into one delegate. Removal wraps the listener again, so it
        // depends on delegate equality matching the same listener.
        propertyChanged = AbstractDelegate.combine(propertyChanged, PropertyChangeListener.Delegate.create(value));
    }

    /**
     * Raised if a property changes.
     */
    private PropertyChangeListener.Delegate propertyChanged;



    /**
     * Removes an event handler from the PropertyChanged event.
     * @param value The event handler.
     */
    @Override
    public final void removePropertyChangedListener(PropertyChangeListener value) {
        propertyChanged = AbstractDelegate.remove(propertyChanged, PropertyChangeListener.Delegate.create(value));
    }

    /**
     * Fires the {@link com.syvoto.yfiles.drawing.AbstractTableNodeStyle#addPropertyChangedListener PropertyChanged event} by calling {@link PropertyChangeListener#onEvent(Object, com.syvoto.util.PropertyChangeEvent)}.
     * @param propertyChangedEventArgs The event argument.
     */
    @Obfuscation(stripAfterObfuscation = true, exclude = false)
    protected void onPropertyChanged(PropertyChangeEvent propertyChangedEventArgs) {
        // The check guards against having no listeners; it does nothing until a listener has been
        // added.
        if(propertyChanged != null)  {
            propertyChanged.onEvent(this, propertyChangedEventArgs);
        }
    }

    /**
     * Creates a copy of this {@code AbstractTableNodeStyle} instance.
     * @return The copy of this instance.
     */
    @Override
    public AbstractTableNodeStyle clone() {
        // A shallow copy: the clone shares the background style and listener delegate with the
        // original.
        return (AbstractTableNodeStyle) super.clone();
    }

    /**
     * An internal class which asks the table for the accumulated insets.
     */
    private static class TableInsetsProvider implements IInsetsProvider<INode> {

        @Override
        public final InsetsD getInsets(INode owner) {
            ITable table = owner.lookup(ITable.class);
            if(table != null) {
                Enumerable<IRow> rows = Bridge.wrapIterable(table.getRootRow().getRows());
                Enumerable<IColumn> columns = Bridge.wrapIterable(table.getRootColumn().getColumns());

                // don't ask for insets if the table has no columns or rows
                if(CollectionExtensions.getEnumerator(rows).moveNext() && CollectionExtensions.getEnumerator(columns).moveNext()) {
                    InsetsD accumulatedInsets = TableExtensions.getAccumulatedInsets(table);

                    Enumerable<IRow> wrappedRows = Bridge.wrapIterable(rows);
                    IRow firstRow = IterableExtensions.first(wrappedRows);
                    IRow lastRow = IterableExtensions.last(wrappedRows);

                    // The top inset adds up the insets of the first row and of its first child at
                    // each nested level, going down the leading edge. For example, a row with top
                    // 5 whose first child has top 3 gives 8.
                    double top = firstRow.getInsets().top;
                    {
                        IRow row = firstRow;
                        for(IRow innerRow = IterableExtensions.firstOrDefault(row.getRows()); innerRow != null; innerRow = IterableExtensions.firstOrDefault(row.getRows())) {
                            top += innerRow.getInsets().top;
                            row = innerRow;
                        }
                    }
                    // Same as top, but following the last row and its last child at each level,
                    // downward.
                    double bottom = lastRow.getInsets().bottom;
                    {
                        IRow firstDeepRow = lastRow;
                        for(IRow innerRow = IterableExtensions.lastOrDefault(firstDeepRow.getRows()); innerRow != null; innerRow = IterableExtensions.lastOrDefault(firstDeepRow.getRows())) {
                            bottom += innerRow.getInsets().bottom;
                            firstDeepRow = innerRow;
                        }
                    }

                    Enumerable<IColumn> wrappedColumns = Bridge.wrapIterable(columns);
                    IColumn firstColumn = IterableExtensions.first(wrappedColumns);
                    IColumn lastColumn = IterableExtensions.last(wrappedColumns);

                    // Left and right follow the first and last columns down their nested chains,
                    // in the same way as the rows.
                    double left = firstColumn.getInsets().left;
                    {
                        IColumn column = firstColumn;
                        for(IColumn innerColumn = IterableExtensions.firstOrDefault(column.getColumns()); innerColumn != null; innerColumn = IterableExtensions.firstOrDefault(column.getColumns())) {
                            left += innerColumn.getInsets().left;
                            column = innerColumn;
                        }
                    }
                    double right = lastColumn.getInsets().right;
                    {
                        IColumn firstDeepColumn = lastColumn;
                        for(IColumn innerColumn = IterableExtensions.lastOrDefault(firstDeepColumn.getColumns()); innerColumn != null; innerColumn = IterableExtensions.lastOrDefault(firstDeepColumn.getColumns())) {
                            right += innerColumn.getInsets().right;
                            firstDeepColumn = innerColumn;
                        }
                    }

                    // The sum of the stripe edge insets is added on top of the table's own
                    // accumulated insets.
                    return accumulatedInsets.getEnlarged(InsetsD.fromLTRB(left, top, right, bottom));
                }
            }

            return InsetsD.getEmpty();
        }
    }

    /**
     * An {@link INodeStyle} implementation which draws a {@link javafx.scene.shape.Rectangle} for table backgrounds.
     */
    private static class BackgroundRectangleStyle implements INodeStyle, INodeStyleRenderer, IVisualCreator, IBoundsProvider, Cloneable {
        private Paint fillPaint;
        private Pen pen;
        private INode node;

        /**
         * Creates a new instance of this class that renders the rectangle filled with {@code fillPaint} and outlined
         * with {@code pen}.
         * @param fillPaint the paint to use for the rectangle's fill, or {@code null} if the rectangle is not to be
         *                  filled
         * @param pen the pen to draw with, or {@code null} if the rectangle is not to be outlined
         */
        public BackgroundRectangleStyle(Paint fillPaint, Pen pen) {
            this.fillPaint = fillPaint;
            this.pen = pen;
        }

        @Obfuscation(stripAfterObfuscation = false, exclude = true)
        @Override
        public final void install(IInstallerContext context, INode node) {
            // This style only works internally as a background renderer and cannot be installed on
            // its own.
            throw new UnsupportedOperationException();
        }

        /**
         * Creates a copy of this instance.
         * @return The clone.
         */
        @Override
        public final AbstractTableNodeStyle.BackgroundRectangleStyle clone() {
            try {
                return (AbstractTableNodeStyle.BackgroundRectangleStyle) super.clone();
            } catch(CloneNotSupportedException ex) {
                throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
            }
        }

        /**
         * Gets this style instance.
         * @return this
         */
        @Override
        public final INodeStyleRenderer getRenderer() {
            return this;
        }

        /**
         * Gets this style instance and stores the owner.
         * @param owner The owner.
         * @param style The style.
         * @return this
         */
        @Override
        public final IVisualCreator getVisualCreator(INode owner, INodeStyle style) {
            // The owner is kept in a field, and createVisual, updateVisual and getBounds read it.
            // This means one instance serves only the node most recently passed in, so
            // getVisualCreator must be called before each of those.
            this.node = owner;
            return this;
        }

        /**
         * Gets this style instance.
         * @param owner The owner
         * @param style The style.
         * @return this
         */
        @Override
        public final IBoundsProvider getBoundsProvider(INode owner, INodeStyle style) {
            return this;
        }

        /**
         * Gets {@link VisibilityTest#ALWAYS}.
         * @param owner The owner.
         * @param style The style.
         * @return The visibility test.
         * @see VisibilityTest#ALWAYS
         */
        @Override
        public final IVisibilityTest getVisibilityTest(INode owner, INodeStyle style) {
            return VisibilityTest.ALWAYS;
        }

        /**
         * Gets {@link HitTestable#NEVER}.
         * @param owner The owner.
         * @param style The style.
         * @return The hit test.
         * @see HitTestable#NEVER
         */
        @Override
        public final IHitTestable getHitTestable(INode owner, INodeStyle style) {
            return HitTestable.NEVER;
        }

        /**
         * Gets {@link MarqueeTestable#NEVER}.
         * @param owner The owner.
         * @param style The style.
         * @return The marquee test.
         * @see MarqueeTestable#NEVER
         */
        @Override
        public final IMarqueeTestable getMarqueeTestable(INode owner, INodeStyle style) {
            return MarqueeTestable.NEVER;
        }

        /**
         * Gets the empty {@link ILookup}.
         * @param owner The owner.
         * @param style The style.
         * @return {@link Lookups#EMPTY}
         * @see ILookup
         */
        @Override
        public final ILookup getContext(INode owner, INodeStyle style) {
            return Lookups.EMPTY;
        }

        /**
         * Gets the geometry for the visual.
         * @param owner The owner.
         * @param style The style.
         * @return The shape geometry.
         */
        @Override
        public final IShapeGeometry getShapeGeometry(INode owner, INodeStyle style) {
            return VoidShapeGeometry.INSTANCE;
        }

        /**
         * Creates a visual using the {@link Paint} and the {@link Pen} in this instance.
         * @param context The context.
         * @return The visual for the rectangle.
         */
        @Override
        public final Node createVisual(IRenderContext context) {
            IRectangle layout = this.node.getLayout();
            javafx.scene.shape.Rectangle rect = new javafx.scene.shape.Rectangle(0, 0, layout.getWidth(), layout.getHeight());
            rect.setLayoutX(layout.getX());
            rect.setLayoutY(layout.getY());
            rect.setFill(fillPaint);
            if(pen != null) {
                pen.styleShape(rect);
            }

            return rect;
        }

        /**
         * Updates a visual using the {@link Paint} and the {@link Pen} in this instance.
         * @param context The context.
         * @param oldVisual The old visual to update.
         * @return The updated visual for the rectangle.
         */
        @Override
        public final Node updateVisual(IRenderContext context, Node oldVisual) {
            IRectangle layout = this.node.getLayout();

            // Only a Rectangle made earlier can be reused; any other old visual is discarded and a
            // new one created.
            if(oldVisual instanceof javafx.scene.shape.Rectangle) {
                javafx.scene.shape.Rectangle rect = (javafx.scene.shape.Rectangle) oldVisual;
                rect.setLayoutX(layout.getX());
                rect.setLayoutY(layout.getY());
                rect.setWidth(layout.getWidth());
                rect.setHeight(layout.getHeight());
                rect.setFill(fillPaint);
                if(pen != null) {
                    pen.styleShape(rect);
                }

                return rect;
            }

            return createVisual(context);
        }

        
        /**
         * Gets the bounds using the layout of the node.
         * @param context The context.
         * @return The bounds.
         */
        @Override
        public final RectD getBounds(ICanvasContext context) {
            IRectangle layout = node.getLayout();
            return new RectD(0, 0, layout.getWidth(), layout.getHeight());

        }
    }
}
