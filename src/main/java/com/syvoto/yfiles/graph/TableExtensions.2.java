package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.StripeHitTester;
import com.syvoto.yfiles.view.input.StripeSubregion;
import com.syvoto.yfiles.view.input.StripeSubregionTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Class providing convenience and various helper methods related to {@link ITable} instances.
 */
@Deprecated
@Internal
public final class TableExtensions
{
  private TableExtensions() {
  }

  /**
   * Creates a label style instance for the given stripe and configures it.
   * <p>
   * The style is set up according to the configuration in the table's {@link ITableDefaults#getLabels()}.
   * </p>
   * @param table The table.
   * @param stripe The stripe.
   * @return A label style instance.
   */
  public static final ILabelStyle createLabelStyle( ITable table, IStripe stripe ) {
    if( stripe instanceof IRow ) {
      return table.getRowDefaults().getLabels().getStyleInstance( stripe );
    } else if( stripe instanceof IColumn ) {
      return table.getColumnDefaults().getLabels().getStyleInstance( stripe );
    } else {
      // A stripe that is neither row nor column gets a new DefaultLabelStyle. The table defaults
      // are not consulted for it.
      return new DefaultLabelStyle();
    }
  }

  /**
   * Creates a label model parameter for the given stripe and configures it.
   * <p>
   * The parameter is set up according to the configuration in the table's {@link ITableDefaults#getLabels()}.
   * </p>
   * @param table The table.
   * @param stripe The stripe.
   * @return A label model parameter instance
   */
  public static final ILabelModelParameter createLabelLayoutParameter( ITable table, IStripe stripe ) {
    if( stripe instanceof IRow ) {
      return table.getRowDefaults().getLabels().getLayoutParameterInstance( stripe );
    } else if( stripe instanceof IColumn ) {
      return table.getColumnDefaults().getLabels().getLayoutParameterInstance( stripe );
    } else {
      // For a stripe that is neither row nor column, the parameter comes from a fresh
      // InteriorLabelModel instead of the table defaults.
      return new InteriorLabelModel().createDefaultParameter();
    }
  }

  /**
   * Convenience method that completely configures a label and returns its preferred size.
   * <p>
   * This method creates a transient label instance and configures it using the given parameters.
   * Its preferred size is then determined by querying the associated label style renderer.
   * </p>
   * @param table The table.
   * @param stripe The stripe that is checked for possible previous labels.
   * @param style The style for the label.
   * @param layoutParameter The parameter for the label.
   * @param text The text for the label.
   * @param tag The user tag for the label.
   * @return The preferred size for the label.
   */
  public static final SizeD calculateLabelPreferredSize( ITable table, IStripe stripe, ILabelStyle style, ILabelModelParameter layoutParameter, String text, Object tag ) {
    // The label is transient and is not added to the stripe. It only exists so the renderer can be
    // asked for a size.
    SimpleLabel label = new SimpleLabel( stripe, text, layoutParameter );
    label.setTag( tag );
    label.setStyle( style );
    // A fixed 10 x 10 preferred size is set before the renderer is queried. The result comes from
    // the renderer, not from this value.
    label.setPreferredSize( new SizeD( 10d, 10d ) );
    return style.getRenderer().getPreferredSize( label, style );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @param minimumSize The minimum size of the row.
   * @param insets The insets of the row's content.
   * @param style The style that determines the visual appearance of the row.
   * @param tag A user-tag for the row.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style, Object tag ) {
    return createRow( table, size, minimumSize, insets, style, tag, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @param minimumSize The minimum size of the row.
   * @param insets The insets of the row's content.
   * @param style The style that determines the visual appearance of the row.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style ) {
    return createRow( table, size, minimumSize, insets, style, null, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @param minimumSize The minimum size of the row.
   * @param insets The insets of the row's content.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size, double minimumSize, InsetsD insets ) {
    return createRow( table, size, minimumSize, insets, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @param minimumSize The minimum size of the row.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size, double minimumSize ) {
    return createRow( table, size, minimumSize, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size ) {
    return createRow( table, size, -1d, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table ) {
    return createRow( table, -1d, -1d, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new row instance within the given table.
   * @param table The table to add the new row instance to.
   * @param size The size of the row.
   * @param minimumSize The minimum size of the row.
   * @param insets The insets of the row's content.
   * @param style The style that determines the visual appearance of the row.
   * @param tag A user-tag for the row.
   * @param index The index where to add the new row. For values less than zero, it is added to the end of the list.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style, Object tag, int index ) {
    // The row is created under the root row, so it is always a top-level row.
    return table.createRow( table.getRootRow(), size, minimumSize, insets, style, tag, index );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @param minimumSize The minimum size of the column.
   * @param insets The insets of the column's content.
   * @param style The style that determines the visual appearance of the column.
   * @param tag A user-tag for the column.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style, Object tag ) {
    return createColumn( table, size, minimumSize, insets, style, tag, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @param minimumSize The minimum size of the column.
   * @param insets The insets of the column's content.
   * @param style The style that determines the visual appearance of the column.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style ) {
    return createColumn( table, size, minimumSize, insets, style, null, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @param minimumSize The minimum size of the column.
   * @param insets The insets of the column's content.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size, double minimumSize, InsetsD insets ) {
    return createColumn( table, size, minimumSize, insets, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @param minimumSize The minimum size of the column.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size, double minimumSize ) {
    return createColumn( table, size, minimumSize, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size ) {
    return createColumn( table, size, -1d, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table ) {
    return createColumn( table, -1d, -1d, null, (IStripeStyle) null, null, -1 );
  }

  /**
   * Creates a new column instance within the given table.
   * @param table The table to add the new column instance to.
   * @param size The size of the column.
   * @param minimumSize The minimum size of the column.
   * @param insets The insets of the column's content.
   * @param style The style that determines the visual appearance of the column.
   * @param tag A user-tag for the column.
   * @param index The index where to add the new column. For values less than zero, it is added to the end of the list.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, double size, double minimumSize, InsetsD insets, IStripeStyle style, Object tag, int index ) {
    // The column is created under the root column, so it is always a top-level column.
    return table.createColumn( table.getRootColumn(), size, minimumSize, insets, style, tag, index );
  }

  /**
   * Removes the given stripe from the table updating the table's structure and resizing the table
   * accordingly.
   * @param table The table to remove the stripe from.
   * @param stripe The stripe to remove.
   */
  public static final void removeWithResize( ITable table, IStripe stripe ) {
    // A stripe without a parent (the root, or one already removed) is left untouched: the whole
    // method body is guarded by this null check.
    IStripe parent = StripeExtensions.getParentStripe( stripe );
    // Taken before any change so the outer insets can be compared afterwards; the leaf rows and
    // columns at the table border then absorb the difference.
    InsetsD beforeInsets = TableExtensions.getAccumulatedInsets( table );

    if ((parent != null)) {
      int stripeIndex = StripeExtensions.getIndex( stripe );
      double size = StripeExtensions.getActualSize( stripe );
      // Index, size and children are captured before the removal because the stripe is detached
      // afterwards. The children are copied into a list so that removing the stripe cannot change
      // them while they are inspected.
      List<IStripe> children = IterableExtensions.toList( StripeExtensions.getChildStripes( stripe ) );
      table.remove( stripe );
      if (!CollectionExtensions.getEnumerator( children ).moveNext()) {
        // the removed stripe had no children: its size goes to the parent or to a neighboring leaf
        Iterable<IStripe> neighborsChildren = StripeExtensions.getChildStripes( parent );
        // The parent has become a leaf. A non-root parent gets the freed size plus its own leading
        // and trailing insets. When the parent is the root, nothing is resized here.
        if (!CollectionExtensions.getEnumerator( neighborsChildren ).moveNext()) {
          if (!StripeExtensions.isRoot( parent )) {
            table.setSize( parent, size + StripeExtensions.getLeadingInsets( parent ) + StripeExtensions.getTrailingInsets( parent ) );
          }
        } else if (stripeIndex == 0) {
          // The removed stripe was the first child, so the following sibling takes its size. The
          // descent through first children reaches the leaf that now borders the gap.
          IStripe stripeToResize = IterableExtensions.first( neighborsChildren );
          Iterable<IStripe> subChildren = StripeExtensions.getChildStripes( stripeToResize );
          while (CollectionExtensions.getEnumerator( subChildren ).moveNext()) {
            stripeToResize = IterableExtensions.first( subChildren );
            subChildren = StripeExtensions.getChildStripes( stripeToResize );
          }
          table.setSize( stripeToResize, StripeExtensions.getActualSize( stripeToResize ) + size );
        } else {
          // Siblings before the removed one keep their indices after removal, so stripeIndex - 1
          // is the stripe that was directly before it. Descending through last children finds the
          // leaf adjacent to the freed space.
          IStripe stripeToResize = IterableExtensions.elementAt( neighborsChildren, stripeIndex - 1 );
          Iterable<IStripe> subChildren = StripeExtensions.getChildStripes( stripeToResize );
          while (CollectionExtensions.getEnumerator( subChildren ).moveNext()) {
            stripeToResize = IterableExtensions.last( subChildren );
            subChildren = StripeExtensions.getChildStripes( stripeToResize );
          }
          table.setSize( stripeToResize, StripeExtensions.getActualSize( stripeToResize ) + size );
        }
      } else if (!StripeExtensions.isRoot( parent )) {
        // the children moved up into the parent, which takes over the insets of the removed stripe
        if (stripe instanceof IColumn) {
          // For a column the leading and trailing insets lie on the left and right; for a row, on
          // the top and bottom.
          table.setStripeInsets( parent, parent.getInsets().getEnlarged( InsetsD.fromLTRB( StripeExtensions.getLeadingInsets( stripe ), 0d, StripeExtensions.getTrailingInsets( stripe ), 0d ) ) );
        } else if (stripe instanceof IRow) {
          table.setStripeInsets( parent, parent.getInsets().getEnlarged( InsetsD.fromLTRB( 0d, StripeExtensions.getLeadingInsets( stripe ), 0d, StripeExtensions.getTrailingInsets( stripe ) ) ) );
        }
      } else {
        // the children became top-level stripes: the outer ones take over the insets of the removed stripe
        IStripe stripeToResize = IterableExtensions.first( children );
        // A child that has children of its own takes the removed stripe's inset as an inset. A
        // leaf child grows by that amount instead, so the space stays occupied.
        if (CollectionExtensions.getEnumerator( StripeExtensions.getChildStripes( stripeToResize ) ).moveNext()) {
          if (stripe instanceof IColumn) {
            table.setStripeInsets( stripeToResize, stripeToResize.getInsets().getEnlarged( InsetsD.fromLTRB( StripeExtensions.getLeadingInsets( stripe ), 0d, 0d, 0d ) ) );
          } else if (stripe instanceof IRow) {
            table.setStripeInsets( stripeToResize, stripeToResize.getInsets().getEnlarged( InsetsD.fromLTRB( 0d, StripeExtensions.getLeadingInsets( stripe ), 0d, 0d ) ) );
          }
        } else {
          table.setSize( stripeToResize, StripeExtensions.getActualSize( stripeToResize ) + StripeExtensions.getLeadingInsets( stripe ) );
        }

        stripeToResize = IterableExtensions.last( children );
        if (CollectionExtensions.getEnumerator( StripeExtensions.getChildStripes( stripeToResize ) ).moveNext()) {
          if (stripe instanceof IColumn) {
            table.setStripeInsets( stripeToResize, stripeToResize.getInsets().getEnlarged( InsetsD.fromLTRB( 0d, 0d, StripeExtensions.getTrailingInsets( stripe ), 0d ) ) );
          } else if (stripe instanceof IRow) {
            table.setStripeInsets( stripeToResize, stripeToResize.getInsets().getEnlarged( InsetsD.fromLTRB( 0d, 0d, 0d, StripeExtensions.getTrailingInsets( stripe ) ) ) );
          }
        } else {
          table.setSize( stripeToResize, StripeExtensions.getActualSize( stripeToResize ) + StripeExtensions.getTrailingInsets( stripe ) );
        }
      }

      InsetsD afterInsets = TableExtensions.getAccumulatedInsets( table );

      Iterable<IRow> leaves = StripeExtensions.getLeaves( table.getRootRow() );
      // A table without leaf rows has nowhere to put the difference, so it is dropped.
      if (CollectionExtensions.getEnumerator( leaves ).moveNext()) {
        IRow first = IterableExtensions.first( leaves );
        // Example: accumulated top insets of 30 before and 10 after give top = 20, so the first
        // leaf row grows by 20 and the table's total height is kept.
        double top = beforeInsets.top - afterInsets.top;
        // Exact equality is intended: sizes are only changed when the insets actually changed.
        if (top != 0d) {
          table.setSize( first, StripeExtensions.getActualSize( first ) + top );
        }

        IRow last = IterableExtensions.last( leaves );
        double bottom = beforeInsets.bottom - afterInsets.bottom;
        if (bottom != 0d) {
          table.setSize( last, StripeExtensions.getActualSize( last ) + bottom );
        }
      }

      Iterable<IColumn> leaves1 = StripeExtensions.getLeaves( table.getRootColumn() );
      if (CollectionExtensions.getEnumerator( leaves1 ).moveNext()) {
        IColumn first = IterableExtensions.first( leaves1 );
        double left = beforeInsets.left - afterInsets.left;
        if (left != 0d) {
          table.setSize( first, StripeExtensions.getActualSize( first ) + left );
        }

        IColumn last = IterableExtensions.last( leaves1 );
        double right = beforeInsets.right - afterInsets.right;
        if (right != 0d) {
          table.setSize( last, StripeExtensions.getActualSize( last ) + right );
        }
      }
    }
  }

  /**
   * Removes the given stripe and its descendants from the table.
   * @param table The table to remove the stripe from.
   * @param stripe The stripe to remove.
   */
  public static final void removeRecursively( ITable table, IStripe stripe ) {
    // The descendant sequence is copied to a list first, because each removal changes the
    // structure being enumerated. The descendants are removed before the stripe itself.
    for (IStripe child : IterableExtensions.toList( IterableExtensions.reverse( StripeExtensions.getDescendants( stripe ) ) )) {
      table.remove( child );
    }
    table.remove( stripe );
  }

  /**
   * Removes the given stripe and its descendants from the table updating the table's structure and
   * resizing the table accordingly.
   * @param table The table to remove the stripe from.
   * @param stripe The stripe to remove.
   */
  public static final void removeRecursivelyWithResize( ITable table, IStripe stripe ) {
    for (IStripe child : IterableExtensions.toList( IterableExtensions.reverse( StripeExtensions.getDescendants( stripe ) ) )) {
      // Each removal redistributes that stripe's size and insets before the next one, so the
      // stripe ends up with no descendants when it is removed itself.
      removeWithResize( table, child );
    }
    removeWithResize( table, stripe );
  }

  /*
   * local helper method, not intended for public use
   */
  static final StripeSubregion findSubregionAt( PointD pointInCanvas, final StripeTypes types, final StripeSubregionTypes subregionTypes, CanvasControl canvasControl, final Predicate<StripeSubregion> filter ) {
    // Only the first canvas object whose user object is a table node with a StripeHitTester is
    // examined. Its result is returned even when it is null, so later canvas objects are never
    // tried.
    for (ICanvasObject canvasObject : canvasControl.getCanvasObjects( pointInCanvas )) {
      Object userObject = canvasObject.getUserObject();
      INode tableNode = userObject instanceof INode ? (INode) userObject : null;
      if (tableNode != null && LookupExtensions.lookup( ITable.class, tableNode ) != null) {
        IInputModeContext inputModeContext = canvasControl.getInputModeContext();
        StripeHitTester hitTester = LookupExtensions.lookup( StripeHitTester.class, tableNode );
        if (hitTester != null) {
          return IterableExtensions.firstOrDefault( hitTester.enumerateHits( inputModeContext, pointInCanvas, tableNode ), new Function<StripeSubregion, Boolean>() {
            public Boolean apply( StripeSubregion subregion ) {
              StripeSubregionTypes regionType = subregion.getSubregionType();
              // The mask test holds when every flag of the region's type is among the requested
              // subregion types. Example: requesting A|B accepts a region of type A but rejects
              // one of type A|C.
              return TableExtensions.matchesStripeTypes( subregion.getStripe(), types ) && regionType.and( subregionTypes ).equals( regionType ) && (filter == null || filter.test( subregion ));
            }
          } );
        }
      }
    }
    return null;
  }

  /**
   * Finds all stripes of the given types whose absolute bounds contain the given location.
   * @param table The table to search in.
   * @param tableNode The node the table is bound to.
   * @param location The location to test.
   * @param types The stripe types to consider.
   * @param predicate An optional additional filter for the stripes, may be {@code null}.
   * @return The matching rows followed by the matching columns.
   */
  public static final IEnumerable<IStripe> findStripes( ITable table, final INode tableNode, final PointD location, StripeTypes types, final Predicate<IStripe> predicate ) {
    // A type is included only when its flag is set in types. Rows come before columns, and within
    // each group the descendants appear in reverse order.
    return IEnumerable.concat( StripeTypes.ROW.equals( types.and( StripeTypes.ROW ) )
        ? IterableExtensions.where( IterableExtensions.reverse( StripeExtensions.getDescendants( (IStripe) table.getRootRow() ) ), new Function<IStripe, Boolean>() {
          public Boolean apply( IStripe stripe ) {
            return TableExtensions.isStripeAt( tableNode, location, predicate, stripe );
          }
        } )
        : IEnumerable.EMPTY,
        StripeTypes.COLUMN.equals( types.and( StripeTypes.COLUMN ) )
        ? IterableExtensions.where( IterableExtensions.reverse( StripeExtensions.getDescendants( (IStripe) table.getRootColumn() ) ), new Function<IStripe, Boolean>() {
          public Boolean apply( IStripe stripe ) {
            return TableExtensions.isStripeAt( tableNode, location, predicate, stripe );
          }
        } )
        : IEnumerable.EMPTY );
  }

  /**
   * Finds the first row in reverse descendant order whose absolute bounds contain the given location.
   * @param table The table to search in.
   * @param tableNode The node the table is bound to.
   * @param location The location to test.
   * @param predicate An optional additional filter for the rows, may be {@code null}.
   * @return The matching row or {@code null}.
   */
  public static final IRow findRow( ITable table, final INode tableNode, final PointD location, final Predicate<IStripe> predicate ) {
    // Only the first hit in reverse descendant order is returned. A null predicate accepts every
    // row.
    return IterableExtensions.firstOrDefault( IterableExtensions.reverse( StripeExtensions.getDescendants( table.getRootRow() ) ), new Function<IRow, Boolean>() {
      public Boolean apply( IRow row ) {
        return TableExtensions.isStripeAt( tableNode, location, predicate, row );
      }
    } );
  }

  /**
   * Finds the first column in reverse descendant order whose absolute bounds contain the given location.
   * @param table The table to search in.
   * @param tableNode The node the table is bound to.
   * @param location The location to test.
   * @param predicate An optional additional filter for the columns, may be {@code null}.
   * @return The matching column or {@code null}.
   */
  public static final IColumn findColumn( ITable table, final INode tableNode, final PointD location, final Predicate<IStripe> predicate ) {
    // Only the first hit in reverse descendant order is returned. A null predicate accepts every
    // column.
    return IterableExtensions.firstOrDefault( IterableExtensions.reverse( StripeExtensions.getDescendants( table.getRootColumn() ) ), new Function<IColumn, Boolean>() {
      public Boolean apply( IColumn column ) {
        return TableExtensions.isStripeAt( tableNode, location, predicate, column );
      }
    } );
  }

  /*
   * local helper method, not intended for public use
   */
  private static boolean isStripeAt( INode tableNode, PointD location, Predicate<IStripe> predicate, IStripe stripe ) {
    // The predicate runs first, so absolute bounds are computed only for stripes that pass it. A
    // point exactly on the border counts as contained, with zero tolerance.
    return (predicate == null || predicate.test( stripe ))
        && StripeExtensions.getAbsoluteBounds( stripe, tableNode ).contains( location, 0d );
  }

  /*
   * local helper method, not intended for public use
   */
  static final IEnumerable<StripeSubregion> enumerateSubregionsAt( PointD pointInCanvas, final StripeTypes types, final StripeSubregionTypes subregionTypes, CanvasControl canvasControl, final Predicate<StripeSubregion> filter ) {
    // As in findSubregionAt, only the first table node that has a hit tester is queried. Its hits
    // are returned even if the filter leaves none.
    for (ICanvasObject canvasObject : canvasControl.getCanvasObjects( pointInCanvas )) {
      Object userObject = canvasObject.getUserObject();
      INode tableNode = userObject instanceof INode ? (INode) userObject : null;
      if (tableNode != null && LookupExtensions.lookup( ITable.class, tableNode ) != null) {
        IInputModeContext inputModeContext = canvasControl.getInputModeContext();
        StripeHitTester hitTester = LookupExtensions.lookup( StripeHitTester.class, tableNode );
        if (hitTester != null) {
          IEnumerable<StripeSubregion> subregions = hitTester.enumerateHits( inputModeContext, pointInCanvas, tableNode );
          return IEnumerable.create( IterableExtensions.where( subregions, new Function<StripeSubregion, Boolean>() {
            public Boolean apply( StripeSubregion subregion ) {
              StripeSubregionTypes regionType = subregion.getSubregionType();
              return TableExtensions.matchesStripeTypes( subregion.getStripe(), types ) && regionType.and( subregionTypes ).equals( regionType ) && (filter == null || filter.test( subregion ));
            }
          } ) );
        }
      }
    }
    return IEnumerable.EMPTY;
  }

  /*
   * local helper method, not intended for public use
   */
  private static boolean matchesStripeTypes( IStripe stripe, StripeTypes types ) {
    if (stripe instanceof IColumn) {
      return !StripeTypes.NONE.equals( types.and( StripeTypes.COLUMN ) );
    }
    if (stripe instanceof IRow) {
      return !StripeTypes.NONE.equals( types.and( StripeTypes.ROW ) );
    }
    // A stripe that is neither a column nor a row matches only when no stripe type is requested at
    // all.
    return StripeTypes.NONE.equals( types );
  }

  /**
   * Fully automatically creates a grid of stripes for the table.
   * <p>
   * This will clear the the table, removing all stripes and adding new columns
   * and rows according to the given parameter values.
   * The newly added stripes are all top-level stripes, no hierarchies will
   * be created.
   * </p>
   * <p>
   * This method supports undo/redo.
   * </p>
   * @param table The table to grid.
   * @param columns The number of columns to create.
   * @param rows The number of rows to create.
   */
  public static final void createGrid( ITable table, int columns, int rows ) {
    // When the table offers IUndoSupport, clearing and all insertions are bundled into one
    // compound edit, so a single undo reverts the whole grid. Without it the changes are applied
    // without an undo record.
    IUndoSupport undoSupport = LookupExtensions.lookup( IUndoSupport.class, table );
    ICompoundEdit compoundEdit = null;
    if (undoSupport != null) {
      compoundEdit = undoSupport.beginEdit( "Create Grid", "Create Grid" );
    }
    clear( table );
    // A count of zero or less creates no stripes of that kind, leaving the table cleared.
    for (int x = 0; x < columns; ++x) {
      createColumn( table, -1, -1, null, (IStripeStyle) null );
    }
    for (int y = 0; y < rows; ++y) {
      createRow( table, -1, -1, null, (IStripeStyle) null );
    }
    if (compoundEdit != null) {
      compoundEdit.commit();
    }
  }

  /**
   * Removes all columns and rows with all of their descendants.
   * <p>
   * This method supports undo/redo.
   * </p>
   * @param table The table to clear.
   */
  public static final void clear( ITable table ) {
    IUndoSupport undoSupport = LookupExtensions.lookup( IUndoSupport.class, table );
    ICompoundEdit compoundEdit = null;
    if (undoSupport != null) {
      compoundEdit = undoSupport.beginEdit( "Clearing Table", "Clearing Table" );
    }

    // The top-level rows and columns are copied first, because removeRecursively changes the child
    // collections being iterated.
    ArrayList<IRow> rows = ArrayListHelper.createArrayList(table.getRootRow().getChildRows());
    ArrayList<IColumn> columns = ArrayListHelper.createArrayList(table.getRootColumn().getChildColumns());

    for (IRow row : rows) {
      removeRecursively( table, row );
    }

    for (IColumn column : columns) {
      removeRecursively( table, column );
    }

    if (compoundEdit != null) {
      compoundEdit.commit();
    }
  }

  /**
   * Determines the preferred size for the given label and
   * sets it at the table if it differs from the label's current preferred size.
   * @param table The table to set the preferred size at.
   * @param label The label whose preferred size will be set.
   */
  public static final void adjustLabelPreferredSize( ITable table, ILabel label ) {
    ILabelStyle labelStyle = label.getStyle();
    SizeD preferredSize = labelStyle.getRenderer().getPreferredSize( label, labelStyle );
    SizeD layoutSize = label.getPreferredSize();
    // The size is only written when a dimension differs, so unchanged labels cause no modification
    // of the table.
    if (preferredSize.width != layoutSize.width || preferredSize.height != layoutSize.height) {
      table.setLabelPreferredSize( label, preferredSize );
    }
  }

  /*
   * local helper method, not intended for public use
   */
  static final RectD getCellBoundsInNode( INode tableNode, IColumn column, IRow row ) {
    ITable nodeTable = LookupExtensions.lookup( ITable.class, tableNode );
    ITable table = column.getTable();
    ITable table1 = row.getTable();

    // The checks run in order node, column, row, then identity, so the exception names the first
    // missing binding. All three must refer to the same table instance.
    if (nodeTable != null) {
      if (table != null) {
        if (table1 != null) {
          if (table == nodeTable && table1 == nodeTable) {
            // The cell is the intersection of the absolute column and row bounds. Example: a
            // column spanning x 0..100 and a row spanning x 10..200 give x = 10 and width 90.
            // Disjoint stripes yield a negative width or height.
            RectD columnBounds = StripeExtensions.getAbsoluteBounds( column, tableNode );
            RectD rowBounds = StripeExtensions.getAbsoluteBounds( row, tableNode );
            double localX = Math.max( columnBounds.x, rowBounds.x );
            double localY = Math.max( columnBounds.y, rowBounds.y );
            double localX2 = Math.min( columnBounds.getMaxX(), rowBounds.getMaxX() );
            double localY2 = Math.min( columnBounds.getMaxY(), rowBounds.getMaxY() );
            return new RectD( localX, localY, localX2 - localX, localY2 - localY );
          } else {
            throw ExceptionHelper.createIllegalArgumentException( "Node, row and column are bound to different table instances", "tableNode" );
          }
        } else {
          throw ExceptionHelper.createIllegalArgumentException( "No ITable instance bound to the row", "row" );
        }
      } else {
        throw ExceptionHelper.createIllegalArgumentException( "No ITable instance bound to the column", "column" );
      }
    } else {
      throw ExceptionHelper.createIllegalArgumentException( "No ITable instance bound to the node", "tableNode" );
    }
  }

  /*
   * local helper method, not intended for public use
   */
  static final void placeNodeInCell( IGraph graph, INode node, INode tableNode, IColumn column, IRow row, boolean setParent, boolean forceCenter ) {
    RectD cellBounds = getCellBoundsInNode( tableNode, column, row );
    IRectangle layout = node.getLayout();
    // A node whose center already lies in the cell keeps its position unless centering is forced.
    if (forceCenter || !cellBounds.contains( RectangleExtensions.getCenter( layout ), 0d )) {
      GraphExtensions.setNodeCenter( graph, node, RectangleExtensions.getCenter( cellBounds ) );
    }
    // The parent is only changed when the node is not yet below the table node, so a deeper
    // nesting inside it is kept.
    if (setParent && !GroupedGraphExtensions.getGroupingSupport( graph ).isDescendant( node, tableNode )) {
      graph.setParent( node, tableNode );
    }
  }

  /**
   * Returns the cell coverage for the given row and column
   * as a {@link RectD}.
   * <p>
   * The returned rectangle is useful for performing e.g. a
   * "contains" test with a point coordinate or rectangle coordinate.
   * </p>
   * <p>
   * For contains test of a node we recommend {@link TableExtensions#getCellBoundsInNode(INode,IColumn,IRow)}
   * method with the containing {@code tableNode} parameter.
   * </p>
   * @param table The table to get the cell bounds from.
   * @param column The column to get the coverage for.
   * @param row The row to get the coverage for.
   * @return The area covered by the cell where the given row intersect the given column.
   *
   * @see TableExtensions#getCellBoundsInNode(INode,IColumn,IRow)
   */
  public static final RectD getCellBounds( ITable table, IColumn column, IRow row ) {
    ITable table1 = column.getTable();
    ITable table2 = row.getTable();
    if (table1 != null) {
      if (table2 != null) {
        if (table1 == table && table2 == table) {
          // Unlike getCellBoundsInNode, this intersects the stripes' own layouts, not their
          // absolute bounds in a node.
          RectD columnBounds = RectangleExtensions.toRectD( column.getLayout() );
          RectD rowBounds = RectangleExtensions.toRectD( row.getLayout() );
          double localX = Math.max( columnBounds.x, rowBounds.x );
          double localY = Math.max( columnBounds.y, rowBounds.y );
          double localX2 = Math.min( columnBounds.getMaxX(), rowBounds.getMaxX() );
          double localY2 = Math.min( columnBounds.getMaxY(), rowBounds.getMaxY() );
          return new RectD( localX, localY, localX2 - localX, localY2 - localY );
        } else {
          throw ExceptionHelper.createIllegalArgumentException( "Row and column are bound to a different table instance", "table" );
        }
      } else {
        throw ExceptionHelper.createIllegalArgumentException( "No ITable instance bound to the row", "row" );
      }
    } else {
      throw ExceptionHelper.createIllegalArgumentException( "No ITable instance bound to the column", "column" );
    }
  }

  /**
   * Return the accumulated insets from all rows and columns together with the table's own insets.
   * @param table The table to compute the insets for.
   * @return The cumulative insets from all stripes.
   * 
   * @see ITable#getInsets()
   */
  public static final InsetsD getAccumulatedInsets( ITable table ) {
    // A Table computes the accumulated insets itself; the loops below are used only for other
    // ITable implementations.
    Table implementation = table instanceof Table ? (Table) table : null;
    if ((implementation != null)) {
      return implementation.getAccumulatedInsets();
    }

    double right = 0d;
    double topInsets = 0d;
    double bottomInsets = 0d;
    double leftInsets = 0d;

    // rows contribute their left and right insets
    for (IRow row : table.getRootRow().getChildRows()) {
      double[] ins = TableExtensions.getRowRequiredSize( row );
      leftInsets = Math.max( leftInsets, ins[0] );
      right = Math.max( right, ins[1] );
    }

    // columns contribute their top and bottom insets
    for (IColumn column : table.getRootColumn().getChildColumns()) {
      double[] ins = TableExtensions.getColumnRequiredSize( column );
      topInsets = Math.max( topInsets, ins[0] );
      bottomInsets = Math.max( bottomInsets, ins[1] );
    }

    right += table.getInsets().right;
    topInsets += table.getInsets().top;
    bottomInsets += table.getInsets().bottom;
    leftInsets += table.getInsets().left;
    return InsetsD.fromLTRB( leftInsets, topInsets, right, bottomInsets );
  }

  /*
   * local helper method, not intended for public use
   */
  static final double[] getColumnRequiredSize( IColumn column ) {
    // Returns {top, bottom}: the column's own insets plus the largest values among its children,
    // computed recursively. A leaf returns just its own insets.
    double topInsets = 0d;
    double bottomInsets = 0d;
    for (IColumn child : column.getChildColumns()) {
      double[] ins = TableExtensions.getColumnRequiredSize( child );
      topInsets = Math.max( topInsets, ins[0] );
      bottomInsets = Math.max( bottomInsets, ins[1] );
    }
    return new double[]{(topInsets + column.getInsets().top), (bottomInsets + column.getInsets().bottom)};
  }

  /*
   * local helper method, not intended for public use
   */
  static final double[] getRowRequiredSize( IRow row ) {
    // Returns {left, right}: the row's own insets plus the largest values among its children,
    // computed recursively. A leaf returns just its own insets.
    double leftInsets = 0d;
    double rightInsets = 0d;
    for (IRow child : row.getChildRows()) {
      double[] ins = TableExtensions.getRowRequiredSize( child );
      leftInsets = Math.max( leftInsets, ins[0] );
      rightInsets = Math.max( rightInsets, ins[1] );
    }
    return new double[]{(leftInsets + row.getInsets().left), (rightInsets + row.getInsets().right)};
  }

}
