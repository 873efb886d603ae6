package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.Internal;

/**
 * Extension methods for {@link ITable}, as the older generation of the library (input, drawing)
 * calls them. The newer generation's extensions stand in TableExtensions.2.java, out of the build:
 * they use the newer styles, stripe defaults and views.
 */
@Internal
public final class TableExtensions
{
  private TableExtensions() {
  }

  /**
   * Creates a label style for a new label of the given stripe, as the label defaults of the table's
   * row defaults or column defaults give it.
   */
  public static final ILabelStyle createLabelStyle( Table table, IStripe stripe ) {
    return getStripeDefaults( table, stripe ).getLabels().getStyleInstance( stripe );
  }

  /**
   * Creates a label model parameter for a new label of the given stripe, as the label defaults of
   * the table's row defaults or column defaults give it.
   */
  public static final ILabelModelParameter createLabelModelParameter( Table table, IStripe stripe ) {
    return getStripeDefaults( table, stripe ).getLabels().getLabelModelParameterInstance( stripe );
  }

  private static IStripeDefaults getStripeDefaults( Table table, IStripe stripe ) {
    return stripe instanceof IColumn ? table.getColumnDefaults() : table.getRowDefaults();
  }

  /**
   * Returns the preferred size that the style gives a label of the stripe with the given text,
   * parameter and tag, measured on a transient label that is not added to the stripe.
   */
  public static final SizeD calculatePreferredSize( Table table, IStripe stripe, ILabelStyle style, ILabelModelParameter labelModelParameter, String text, Object tag ) {
    Table.StripeLabel label = new Table.StripeLabel( stripe, labelModelParameter, style, text );
    label.setTag( tag );
    return style.getRenderer().getPreferredSize( label, style );
  }

  /**
   * Creates a new row at the end of the top-level rows of the given table, without a size,
   * minimum size, insets, style or tag of its own.
   * @param table The table to add the new row instance to.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table ) {
    return table.createRow( table.getRootRow(), -1, -1d, -1d, null, null, null );
  }

  /**
   * Creates a new column at the end of the top-level columns of the given table, without a size,
   * minimum size, insets, style or tag of its own.
   * @param table The table to add the new column instance to.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table ) {
    return table.createColumn( table.getRootColumn(), -1, -1d, -1d, null, null, null );
  }

  /**
   * Creates a new row as a child of the given owner row.
   * <p>
   * The new row has no minimum size, insets, style or tag of its own.
   * </p>
   * @param table The table to add the new row instance to.
   * @param owner The row that holds the new row.
   * @param index The index where to add the new row. For values less than zero, it is added to the end of the list.
   * @param size The size of the row.
   * @return The newly created row
   */
  public static final IRow createRow( ITable table, IRow owner, int index, double size ) {
    return table.createRow( owner, index, size, -1d, null, null, null );
  }

  /**
   * Creates a new column as a child of the given owner column.
   * <p>
   * The new column has no minimum size, insets, style or tag of its own.
   * </p>
   * @param table The table to add the new column instance to.
   * @param owner The column that holds the new column.
   * @param index The index where to add the new column. For values less than zero, it is added to the end of the list.
   * @param size The size of the column.
   * @return The newly created column
   */
  public static final IColumn createColumn( ITable table, IColumn owner, int index, double size ) {
    return table.createColumn( owner, index, size, -1d, null, null, null );
  }

  /**
   * Return the accumulated insets from all rows and columns together with the table's own insets.
   * @param table The table to compute the insets for.
   * @return The cumulative insets from all stripes.
   *
   * @see ITable#getInsets()
   */
  public static final InsetsD getAccumulatedInsets( ITable table ) {
    double right = 0d;
    double topInsets = 0d;
    double bottomInsets = 0d;
    double leftInsets = 0d;

    // rows contribute their left and right insets
    for (IRow row : table.getRootRow().getRows()) {
      double[] ins = TableExtensions.getRowRequiredSize( row );
      leftInsets = Math.max( leftInsets, ins[0] );
      right = Math.max( right, ins[1] );
    }

    // columns contribute their top and bottom insets
    for (IColumn column : table.getRootColumn().getColumns()) {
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
    for (IColumn child : column.getColumns()) {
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
    for (IRow child : row.getRows()) {
      double[] ins = TableExtensions.getRowRequiredSize( child );
      leftInsets = Math.max( leftInsets, ins[0] );
      rightInsets = Math.max( rightInsets, ins[1] );
    }
    return new double[]{(leftInsets + row.getInsets().left), (rightInsets + row.getInsets().right)};
  }

}
