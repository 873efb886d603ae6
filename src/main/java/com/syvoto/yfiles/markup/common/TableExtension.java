package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.IStripeDefaults;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A markup extension that allows to define a {@link Table} with 
 * one or more rows and columns combined with labels and a specific style.
 */
@Deprecated
@GraphML(name = "Table")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class TableExtension extends MarkupExtension {

  private final Collection<IRow> rows = new ArrayList<IRow>();
  private final Collection<IColumn> columns = new ArrayList<IColumn>();
  private PointD relativeLocation = PointD.ORIGIN;
  private InsetsD insets = new InsetsD();
  private IStripeDefaults rowDefaults;
  private IStripeDefaults columnDefaults;

  /**
   * Gets the {@link IRow}s to be contained in the outer most table.
   */
  @GraphML(name = "Rows", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Collection<IRow> getRows() {
    return rows;
  }

  /**
   * Gets the {@link IColumn}s to be contained in the outer most table.
   */
  @GraphML(name = "Columns", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Collection<IColumn> getColumns() {
    return columns;
  }

  /**
   * Gets the insets of the table.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets of the table.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setInsets(final InsetsD value) {
    insets = value;
  }

  /**
   * Gets the location of the table relative to its owner.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "RelativeLocation")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getRelativeLocation() {
    return relativeLocation;
  }

  /**
   * Sets the location of the table relative to its owner.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "RelativeLocation")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRelativeLocation(final PointD value) {
    relativeLocation = value;
  }

  /**
   * Gets the default settings that are applied if neither the table nor one of its rows has a 
   * valid {@link IStripe#getSize() size} or 
   * {@link IStripe#getMinimumSize() minimum size}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "RowDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IStripeDefaults getRowDefaults() {
    return rowDefaults;
  }

  /**
   * Sets the default settings that are applied if neither the table nor one of its rows has a 
   * valid {@link IStripe#getSize() size} or 
   * {@link IStripe#getMinimumSize() minimum size}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "RowDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRowDefaults(final IStripeDefaults value) {
    rowDefaults = value;
  }

  /**
   * Gets the default settings that are applied if neither the table nor one of its columns has a 
   * valid {@link IStripe#getSize() size} or 
   * {@link IStripe#getMinimumSize() minimum size}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "ColumnDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IStripeDefaults getColumnDefaults() {
    return columnDefaults;
  }

  /**
   * Sets the default settings that are applied if neither the table nor one of its columns has a 
   * valid {@link IStripe#getSize() size} or 
   * {@link IStripe#getMinimumSize() minimum size}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "ColumnDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setColumnDefaults(final IStripeDefaults value) {
    columnDefaults = value;
  }

  /**
   * Provides the table instance.
   */
  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    // The table is created fresh on each call, so every materialization gets its own rows, columns
    // and labels; the descriptors in the rows and columns collections are only read, never
    // inserted.
    Table table = new Table();
    table.setInsets(getInsets());
    table.setRelativeLocation(relativeLocation);
    // Defaults are applied only when set, so a null value keeps whatever defaults a new Table
    // already has instead of replacing them with null.
    if (getRowDefaults() != null) {
      table.setRowDefaults(getRowDefaults());
    }
    if (getColumnDefaults() != null) {
      table.setColumnDefaults(getColumnDefaults());
    }
    // Columns are built before rows, and both only after the defaults are assigned, because
    // buildColumns and buildRows read the table's defaults for any descriptor with a negative
    // size.
    buildColumns(table, table.getRootColumn(), getColumns());
    buildRows(table, table.getRootRow(), getRows());
    return table;
  }

  /**
   * Recursively mirrors the descriptor tree under parent. Each sibling gets its position from the
   * running index, so the first child is at 0, the second at 1, and so on, in iteration order.
   */
  private void buildColumns(Table table, IColumn parent, Iterable<IColumn> childColumns) {
    int index = 0;
    for (IColumn columnDescriptor : childColumns) {
      IStripeDefaults defaults = table.getColumnDefaults();
      // A negative size or minimum size on the descriptor means unspecified and falls back to the
      // table defaults; zero counts as specified and is kept.
      double minimumSize = (columnDescriptor.getMinimumSize() >= 0)
              ? columnDescriptor.getMinimumSize()
              : defaults.getMinimumSize();
      double size = (columnDescriptor.getSize() >= 0) ? columnDescriptor.getSize() : defaults.getSize();
      IStripeStyle style = columnDescriptor.getStyle();
      IColumn column = table.createColumn(
              parent,
              size,
              minimumSize,
              columnDescriptor.getInsets(),
              style,
              columnDescriptor.getTag(),
              index++);
      // Child columns are created before the labels of this column, so every nested stripe exists
      // when label styles and parameters are derived from the table.
      buildColumns(table, column, columnDescriptor.getChildColumns());
      buildLabels(table, columnDescriptor, column);
    }
  }

  /**
   * Copies the descriptor's labels onto the real stripe, replacing each unspecified value with one
   * computed by TableExtensions for that stripe.
   */
  private void buildLabels(Table table, com.syvoto.yfiles.graph.IStripe stripeDescriptor, IStripe stripe) {
    for (ILabel labelDescriptor : stripeDescriptor.getLabels()) {

      // Comparison is by identity against the sentinel objects, so only the exact INSTANCE and
      // UNSPECIFIED_PARAMETER trigger the fallback.
      ILabelStyle style = labelDescriptor.getStyle() != UnspecifiedLabelStyle.INSTANCE
              ? labelDescriptor.getStyle()
              : TableExtensions.createLabelStyle(table, stripe);
      ILabelModelParameter layoutParameter =
              labelDescriptor.getLayoutParameter() != UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER
              ? labelDescriptor.getLayoutParameter()
              : TableExtensions.createLabelLayoutParameter(table, stripe);
      // The preferred size is measured only when the descriptor holds SizeD.EMPTY, and it uses the
      // style and parameter already resolved above, so those two must be computed first.
      SizeD preferredSize = SizeD.equals(labelDescriptor.getPreferredSize(), SizeD.EMPTY)
              ? TableExtensions.calculateLabelPreferredSize(
                      table,
                      stripe,
                      style,
                      layoutParameter,
                      labelDescriptor.getText(),
                      labelDescriptor.getTag())
              : labelDescriptor.getPreferredSize();
      table.addLabel(
              stripe,
              labelDescriptor.getText(),
              layoutParameter,
              style,
              preferredSize,
              labelDescriptor.getTag());
    }
  }

  /**
   * Same rules as buildColumns, applied to rows with the row defaults.
   */
  private void buildRows(Table table, IRow parent, Iterable<IRow> childRows) {
    int index = 0;
    for (IRow rowDescriptor : childRows) {
      IStripeDefaults defaults = table.getRowDefaults();
      double minimumSize = (rowDescriptor.getMinimumSize() >= 0)
              ? rowDescriptor.getMinimumSize()
              : defaults.getMinimumSize();
      double size = (rowDescriptor.getSize() >= 0) ? rowDescriptor.getSize() : defaults.getSize();
      IStripeStyle style = rowDescriptor.getStyle();
      IRow row = table.createRow(
              parent,
              size,
              minimumSize,
              rowDescriptor.getInsets(),
              style,
              rowDescriptor.getTag(),
              index++);
      buildRows(table, row, rowDescriptor.getChildRows());
      buildLabels(table, rowDescriptor, row);
    }
  }
}
