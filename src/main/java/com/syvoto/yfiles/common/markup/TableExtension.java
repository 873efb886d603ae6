/*
 * Builds a Table from rows, columns, insets, a relative location and optional row and column
 * defaults collected during markup reading. provideValue sets the scalar values first and installs
 * the defaults before any stripe is created, because addColumns and addRows read those defaults
 * for every stripe. Columns and then rows are created recursively under the table's root stripes.
 * Each created stripe receives its nested children first and its labels after that. addLabels
 * resolves label style, parameter and size, treating the UnspecifiedLabelStyle markers and empty
 * values as unset.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.IStripeDefaults;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@MarkupExtensionReturnType(Table.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class TableExtension extends MarkupExtension
{
  /**
   * Top-level rows; nested rows are reached through each row's getRows.
   */
  private final Collection<IRow> rows;
  /**
   * Top-level columns; nested columns are reached through each column's getColumns.
   */
  private final Collection<IColumn> columns;
  private PointD relativeLocation;
  private InsetsD insets;
  private IStripeDefaults rowDefaults;
  private IStripeDefaults columnDefaults;

  public TableExtension()
  {
    this.rows = new ArrayList<>();
    this.columns = new ArrayList<>();
    // Starts at the origin, which matches the declared "0,0" default.
    this.relativeLocation = PointD.getOrigin();
    this.insets = new InsetsD();
  }

  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<IRow> getRows()
  {
    return this.rows;
  }

  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<IColumn> getColumns()
  {
    return this.columns;
  }

  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getInsets()
  {
    return this.insets;
  }

  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setInsets(InsetsD value)
  {
    this.insets = value;
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getRelativeLocation()
  {
    return this.relativeLocation.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setRelativeLocation(PointD value)
  {
    this.relativeLocation = value.clone();
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final IStripeDefaults getRowDefaults()
  {
    return this.rowDefaults;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setRowDefaults(IStripeDefaults value)
  {
    this.rowDefaults = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final IStripeDefaults getColumnDefaults()
  {
    return this.columnDefaults;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setColumnDefaults(IStripeDefaults value)
  {
    this.columnDefaults = value;
  }

  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {
    Table table = new Table();
    table.setInsets(this.getInsets());
    table.setRelativeLocation(this.relativeLocation);
    Table table2 = table;
    // The defaults are replaced only when set, so a null value keeps the Table's own defaults for
    // the fallback lookups in addColumns and addRows.
    if(this.getRowDefaults() != null)
    {
      table2.setRowDefaults(this.getRowDefaults());
      table2 = table;
    }

    if(this.getColumnDefaults() != null)
    {
      table2.setColumnDefaults(this.getColumnDefaults());
    }

    // Columns and rows each start under the table's root stripe, so top-level entries become
    // direct children of the root.
    this.addColumns(table2, table2.getRootColumn(), this.getColumns());
    this.addRows(table2, table2.getRootRow(), this.getRows());
    return table2;
  }

  /**
   * Recursively creates one table column per source column under parent, at positions 0, 1, 2 in
   * iteration order. Any negative size or null style is taken from the table's column defaults.
   */
  private final void addColumns(Table table, IColumn parent, Iterable<IColumn> columns)
  {
    boolean flowFlag = UnspecifiedLabelStyle.flowFlag;
    int index = 0;
    Iterator iterator = columns.iterator();

    double minSize;
    double size;
    while(iterator.hasNext())
    {
      IColumn column = (IColumn)iterator.next();
      IStripeDefaults defaults = table.getColumnDefaults();
      // Negative means unspecified; e.g. a column with minimum size -1 under defaults with minimum
      // size 10 is created with 10, while 0 is kept as 0.
      if(column.getMinimumSize() >= 0.0D)
      {
        minSize = column.getMinimumSize();
      } else
      {
        minSize = defaults.getMinimumSize();
      }

      if(column.getSize() >= 0.0D)
      {
        size = column.getSize();
      } else
      {
        size = defaults.getSize();
      }

      INodeStyle style;
      // A missing style is filled from the defaults' style instance.
      if((style = column.getStyle()) == null)
      {
        style = defaults.getStyleInstance();
      }

      // The created column becomes the parent for the recursive call, so nesting in the markup is
      // reproduced in the table.
      IColumn parentTmp = table.createColumn(parent, index, size, minSize, column.getInsets(), style, column.getTag());
      this.addColumns(table, parentTmp, column.getColumns());
      // Labels are read from the source column but added to the newly created column.
      this.addLabels(table, column, parentTmp);
      ++index;
      if(flowFlag)
      {
        return;
      }
    }
  }

  /**
   * Copies each label of source onto target, resolving every unspecified part against the table
   * and the target stripe.
   */
  private final void addLabels(Table table, IStripe source, IStripe target)
  {
    boolean flowFlag = UnspecifiedLabelStyle.flowFlag;
    Iterator labelIterator = source.getLabels().iterator();

    while(labelIterator.hasNext())
    {
      ILabel label = (ILabel)labelIterator.next();
      // The UnspecifiedLabelStyle.INSTANCE marker is compared by reference and treated like null,
      // so either one yields a style created for this table and stripe.
      ILabelStyle targetLabelStyle = label.getStyle() != UnspecifiedLabelStyle.INSTANCE && label.getStyle() != null
          ? label.getStyle() : TableExtensions.createLabelStyle(table, target);
      // The marker parameter is handled the same way: it or null is replaced by a parameter
      // created for the target.
      ILabelModelParameter labelParam = label.getLabelModelParameter() != UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER && label.getLabelModelParameter() != null
          ? label.getLabelModelParameter() : TableExtensions.createLabelModelParameter(table, target);
      // The style and parameter are resolved before this step because sizing needs them; e.g. a
      // label with an empty preferred size is measured with the resolved style, parameter, text
      // and tag, while any non-empty size is kept as given.
      SizeD size = (SizeD.equals(label.getPreferredSize(), SizeD.getEmpty())
          ? TableExtensions.calculatePreferredSize(table, target, targetLabelStyle, labelParam, label.getText(), label.getTag())
          : label.getPreferredSize()).clone();
      table.addLabel(target, labelParam, targetLabelStyle, label.getText(), size.clone(), label.getTag());
      if(flowFlag)
      {
        return;
      }
    }
  }

  /**
   * Mirrors addColumns for rows: recursive creation at positions 0, 1, 2 under parent, with
   * negative sizes and a null style taken from the table's row defaults.
   */
  private final void addRows(Table table, IRow parent, Iterable<IRow> rows)
  {
    boolean flowFlag = UnspecifiedLabelStyle.flowFlag;
    int index = 0;
    Iterator iterator = rows.iterator();

    double minSize;
    double size;
    while(iterator.hasNext())
    {
      IRow row = (IRow)iterator.next();
      IStripeDefaults defaults = table.getRowDefaults();
      if(row.getMinimumSize() >= 0.0D)
      {
        minSize = row.getMinimumSize();
      } else
      {
        minSize = defaults.getMinimumSize();
      }

      if(row.getSize() >= 0.0D)
      {
        size = row.getSize();
      } else
      {
        size = defaults.getSize();
      }

      INodeStyle style;
      if((style = row.getStyle()) == null)
      {
        style = defaults.getStyleInstance();
      }

      // The new row becomes the parent for its nested rows, and its labels are added after those
      // children exist.
      IRow parentTmp = table.createRow(parent, index, size, minSize, row.getInsets(), style, row.getTag());
      this.addRows(table, parentTmp, row.getRows());
      this.addLabels(table, row, parentTmp);
      ++index;
      if(flowFlag)
      {
        return;
      }
    }
  }
}
