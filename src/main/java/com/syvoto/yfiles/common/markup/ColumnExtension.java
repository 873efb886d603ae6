/*
 * Collects the settings of a column from markup and builds a DefaultColumn from them in
 * provideValue. The settings are size, minimum size, insets, style, tag, labels and nested
 * columns. The column and label collections are fixed lists that readers fill through their
 * getters, while the scalar values go through setters. provideValue copies the scalars first, then
 * adds each label through the column's IStripeLabelSupport, then attaches child columns in list
 * order. The result therefore reflects whatever state the extension holds at the moment of the
 * call.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ILookup;
import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.DefaultColumn;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IStripeLabelSupport;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.LookupExtensions;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A markup extension that represents a method call to create and return an <see cref="IColumn"/>
 * instance.
 * @see IColumn
 */
@ContentProperty("Columns")
@MarkupExtensionReturnType(DefaultColumn.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class ColumnExtension extends MarkupExtension
{

  /**
   * This final list is exposed directly by getColumns, and it is the content property, so nested
   * markup adds children here instead of replacing the list.
   */
  private final Collection<IColumn> columns = new ArrayList<IColumn>();
  /**
   * These labels only carry data: provideValue reads the parameter, style, text, preferred size
   * and tag from each one.
   */
  private final List<ILabel> labels = new ArrayList<ILabel>();
  /**
   * Null means the DefaultColumn keeps its own style.
   */
  private INodeStyle style;
  private double minimumSize;
  private double size;
  private InsetsD insets;
  private Object tag;

  /**
   * Creates a new instance.
   */
  public ColumnExtension()
  {
    // The insets start as a new InsetsD, matching the annotated "0" default; style and tag stay
    // null.
    insets = new InsetsD();
    // Both sizes are set through their setters so the starting values agree with the -1
    // DefaultValue annotations.
    setMinimumSize(-1);
    setSize(-1);
  }

  /**
   * Gets the columns that are contained in this column.
   */
  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<IColumn> getColumns()
  {
    // This is the live collection, not a copy; additions made after provideValue do not reach
    // columns that were already built.
    return columns;
  }

  /**
   * Gets/sets the node style used for the column.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final INodeStyle getStyle()
  {
    return style;
  }

  /**
   * Gets/sets the node style used for the column.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setStyle(INodeStyle value)
  {
    style = value;
  }

  /**
   * Gets/sets the minimum size of this column.
   * <remarks><value>The default value is<c>-1</c>.</value>
   * Negative values indicate a value that is
   * automatically computed.
   * </remarks>
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getMinimumSize()
  {
    return minimumSize;
  }

  /**
   * Gets/sets the minimum size of this column.
   * <remarks><value>The default value is<c>-1</c>.</value>
   * Negative values indicate a value that is
   * automatically computed.
   * </remarks>
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setMinimumSize(double value)
  {
    minimumSize = value;
  }

  /**
   * Gets/sets the current size of this column.
   * <remarks><value>The default value is<c>-1</c>.</value>
   * Negative values indicate a value that is
   * automatically computed.
   * </remarks>
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSize()
  {
    return size;
  }

  /**
   * Gets/sets the current size of this column.
   * <remarks><value>The default value is<c>-1</c>.</value>
   * Negative values indicate a value that is
   * automatically computed.
   * </remarks>
   */
  @DefaultValue(doubleValue = -1, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSize(double value)
  {
    size = value;
  }

  /**
   * Gets/sets the insets for this column.
   * <remarks><value>The default value are empty insets.</value></remarks>
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getInsets()
  {
    // The stored object itself is returned, and provideValue hands that same object to the column.
    return insets;
  }

  /**
   * Gets/sets the insets for this column.
   * <remarks><value>The default value are empty insets.</value></remarks>
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setInsets(InsetsD value)
  {
    insets = value;
  }

  /**
   * This is a live list filled by content markup; each entry becomes a real column label in
   * provideValue.
   */
  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<ILabel> getLabels()
  {
    return labels;
  }

  /**
   * Gets/sets the custom data to store with the column.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Object getTag()
  {
    return tag;
  }

  /**
   * Gets/sets the custom data to store with the column.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setTag(Object value)
  {
    tag = value;
  }

  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {

    // A fresh column is built on every call, so one extension can produce several independent
    // columns.
    DefaultColumn column = new DefaultColumn();

    // Minimum size, insets, size and tag are copied even while they are still at their defaults,
    // so a value of -1 reaches the column unchanged.
    column.setMinimumSize(getMinimumSize());
    column.setInsets(getInsets());
    column.setSize(getSize());
    column.setTag(getTag());
    // Only a non-null style replaces the column's own style.
    if (getStyle() != null)
    {
      column.setStyle(getStyle());
    }
    for (ILabel label : getLabels())
    {
      // Labels are not inserted as they are. The column's IStripeLabelSupport creates a new label
      // from five values of each entry, so the ILabel objects in the list never become part of the
      // column.
      LookupExtensions.<IStripeLabelSupport>safeGet(IStripeLabelSupport.class, (ILookup) column).addLabelCore(label.getLabelModelParameter(), label.getStyle(), label.getText(), label.getPreferredSize(), label.getTag());
    }

    // Children are added after the labels, in ArrayList order, so the markup order of nested
    // columns is kept.
    for (IColumn col : getColumns())
    {
      column.addColumn(col);
    }


    return column;
  }
}
