/*
 * Converts a Table into a TableExtension markup object for GraphML output by copying its insets,
 * relative location, row and column defaults, and then each column and row. Stripe defaults are
 * nulled when the write context's WRITE_STRIPE_DEFAULTS property is false, and both copy loops end
 * early once Factories.stopFlag is set.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.common.markup.TableExtension;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

@Deprecated
@Internal
public class TableTypeConverter extends TypeConverter {
  @Override
  public boolean canConvertTo(ITypeDescriptorContext context, Class type) {
    // Only MarkupExtension is accepted; convertTo itself never checks destinationType.
    return type == MarkupExtension.class;
  }

  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale locale, Object value, Class destinationType) {
    Table table = value instanceof Table ? (Table)value : null;
    if (table != null) {
      IWriteContext writeContext = context.lookup(IWriteContext.class);
      // Defaults are kept when the context offers no IWriteContext.
      boolean stripeDefaults = true;
      if (writeContext != null) {
        Boolean writeStripeDefaults = (Boolean)writeContext.getSerializationProperty(
            Boolean.class, SerializationProperties.WRITE_STRIPE_DEFAULTS);
        stripeDefaults = writeStripeDefaults;
      }

      TableExtension extension = new TableExtension();
      extension.setInsets(table.getInsets());
      extension.setRelativeLocation(table.getRelativeLocation());
      extension.setRowDefaults(stripeDefaults ? table.getRowDefaults() : null);
      extension.setColumnDefaults(stripeDefaults ? table.getColumnDefaults() : null);

      // The flag is checked after adding, so one column is copied before the loop stops.
      for (IColumn column : table.getColumns()) {
        extension.getColumns().add(column);

        if (Factories.stopFlag) {
          break;
        }
      }

      // Unlike columns, the flag is checked before adding, so zero rows may be copied.
      for (IRow row : table.getRows()) {
        if (Factories.stopFlag) {
          break;
        }

        extension.getRows().add(row);
      }

      return extension;
    } else {
      // Any value that is not a Table, including null, is rejected.
      throw new IllegalArgumentException();
    }
  }
}
