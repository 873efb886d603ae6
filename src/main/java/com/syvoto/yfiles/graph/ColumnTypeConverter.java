/*
 * Turns a column into a ColumnExtension markup object for GraphML writing, copying its style,
 * insets, sizes, tag, labels and child columns. canConvertTo admits only MarkupExtension as a
 * target, and convertTo throws for any value that is not a column.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.common.markup.ColumnExtension;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Type converter used by the GraphML serializer to handle columns.
 *
 *
 * @deprecated Type converter to convert columns into column extensions
 */
@Deprecated
@Internal
public class ColumnTypeConverter extends TypeConverter {

  @Override
  public boolean canConvertTo(
          ITypeDescriptorContext context, Class destinationType) {
    return destinationType == MarkupExtension.class;
  }

  @Override
  public Object convertTo(
          ITypeDescriptorContext context,
          Locale culture, Object value,
          Class destinationType) {
    IColumn column = value instanceof IColumn ? (IColumn) value : null;
    if (column != null) {
      IWriteContext wc = context.lookup(IWriteContext.class);
      boolean disableUserTags = false;

      // Without a write context both flags stay false and the tag is written.
      if (wc != null) {
        disableUserTags = (Boolean) wc.getSerializationProperty(
            Boolean.class,
            SerializationProperties.DISABLE_USER_TAGS
        );

        // The stripe-specific flag is read only when the general one is off; if either flag is
        // true, the tag is dropped.
        if (!disableUserTags) {
          disableUserTags = (Boolean) wc.getSerializationProperty(
              Boolean.class,
              SerializationProperties.DISABLE_STRIPE_USER_TAGS
          );
        }
      }

      ColumnExtension wrapper = new ColumnExtension();
      wrapper.setStyle(column.getStyle());
      wrapper.setInsets(column.getInsets());
      wrapper.setSize(column.getSize());
      wrapper.setMinimumSize(column.getMinimumSize());
      wrapper.setTag(disableUserTags ? null : column.getTag());

      // The label and child column objects themselves are added to the extension's lists, without
      // any conversion here.
      for (ILabel label : column.getLabels()) {
        wrapper.getLabels().add(label);
      }

      for (IColumn col : column.getColumns()) {
        wrapper.getColumns().add(col);
      }

      return wrapper;
    }

    // Reached for null or for any value that is not a column.
    throw new IllegalArgumentException();
  }
}
