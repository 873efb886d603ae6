/*
 * Builds a DefaultRow from values that markup reading sets on this object: minimum size, size,
 * insets, style, tag, labels and nested rows. The collections are filled in place through their
 * getters, since they have no setters. provideValue then creates the row, copies the scalar
 * values, adds one label per collected label and nests every collected child row. Sizes default to
 * -1, and TableExtension treats a negative row size as unset, falling back to the table's row
 * defaults.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ILookup;
import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.DefaultRow;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripeLabelSupport;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.LookupExtensions;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@ContentProperty("Rows")
@MarkupExtensionReturnType(DefaultRow.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class RowExtension extends MarkupExtension
{
  /**
   * Only each label's model parameter, style, text, preferred size and tag are passed to the new
   * row; the label objects themselves are not attached.
   */
  private final List<ILabel> labels;
  /**
   * Nested rows, added to the created row by addRow in iteration order.
   */
  private final Collection<IRow> rows;
  private double minimumSize;
  private double size;
  private InsetsD insets;
  private INodeStyle style;
  private Object tag;

  public RowExtension()
  {
    this.labels = new ArrayList<>();
    this.rows = new ArrayList<>();
    this.insets = new InsetsD();
    // -1 marks both sizes as unspecified; when such a row reaches TableExtension.addRows, any
    // value below 0 is replaced by the row defaults' value.
    this.setMinimumSize(-1.0D);
    this.setSize(-1.0D);
  }

  /**
   * Returns the live list, so markup content is appended here directly.
   */
  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<IRow> getRows()
  {
    return this.rows;
  }

  @DefaultValue(doubleValue = -1.0D, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getMinimumSize()
  {
    return this.minimumSize;
  }

  @DefaultValue(doubleValue = -1.0D, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setMinimumSize(double value)
  {
    this.minimumSize = value;
  }

  @DefaultValue(doubleValue = -1.0D, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSize()
  {
    return this.size;
  }

  @DefaultValue(doubleValue = -1.0D, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSize(double value)
  {
    this.size = value;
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

  /**
   * Returns the live list; markup content and callers add labels through it.
   */
  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final Collection<ILabel> getLabels()
  {
    return this.labels;
  }

  public final INodeStyle getStyle()
  {
    return this.style;
  }

  public final void setStyle(INodeStyle value)
  {
    this.style = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Object getTag()
  {
    return this.tag;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setTag(Object value)
  {
    this.tag = value;
  }

  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {
    boolean flowFlag = UnspecifiedLabelStyle.flowFlag;
    DefaultRow defaultRow = new DefaultRow();
    defaultRow.setMinimumSizeCore(this.getMinimumSize());
    defaultRow.setInsetsCore(this.getInsets());
    defaultRow.setSizeCore(this.getSize());
    defaultRow.setTag(this.getTag());
    DefaultRow defaultRowTmp = defaultRow;
    // Only a non-null style replaces the style the new DefaultRow starts with.
    if(this.getStyle() != null)
    {
      defaultRowTmp.setStyleCore(this.getStyle());
    }

    Iterator iterator = this.getLabels().iterator();
    while(true)
    {
      if(iterator.hasNext())
      {
        ILabel l = (ILabel)iterator.next();
        // Labels are added through the row's IStripeLabelSupport lookup rather than to the row
        // directly, with the label's own parameter, style, text, preferred size and tag.
        LookupExtensions.safeGet(IStripeLabelSupport.class, (ILookup)defaultRowTmp).addLabelCore(l.getLabelModelParameter(), l.getStyle(), l.getText(), l.getPreferredSize(), l.getTag());
        if(flowFlag)
        {
          break;
        }
        if(!flowFlag)
        {
          continue;
        }
      }
      // Once every label has been added, the same iterator variable is reused for the child rows.
      iterator = this.getRows().iterator();
      break;
    }

    DefaultRow result;
    while(true)
    {
      if(iterator.hasNext())
      {
        IRow r = (IRow)iterator.next();
        result = defaultRowTmp;
        if(flowFlag)
        {
          break;
        }
        // Each child row is nested under the new row in the order it was collected.
        result.addRow(r);
        if(!flowFlag)
        {
          continue;
        }
      }
      result = defaultRowTmp;
      break;
    }

    if(GraphObject.flowCounter != 0)
    {
      UnspecifiedLabelStyle.flowFlag = !flowFlag;
    }

    return result;
  }
}
