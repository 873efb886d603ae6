/*
 * Turns an IRow into a RowExtension markup object for writing. It copies the row's style, insets,
 * size, minimum size, tag, labels and child rows, and drops the tag when the write context's
 * serialization properties ask for user tags to be suppressed.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.common.markup.RowExtension;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * A {@link TypeConverter} specifically required for writing {@link IRow} instances to the graphml file.
 */
@Internal
@java.lang.Deprecated
public class RowTypeConverter extends TypeConverter {
    /**
     * Returns {@code true} if the specified destination type is {@link MarkupExtension}.
     *
     */
    @Override
    public boolean canConvertTo(final ITypeDescriptorContext context, final Class destinationType) {
        // The test is an exact class match, so subclasses of MarkupExtension are reported as
        // unsupported.
        return destinationType == MarkupExtension.class;
    }

    /**
     * Converts the {@link IRow} to a {@link RowExtension}.
     *
     */
    @Override
    public Object convertTo(final ITypeDescriptorContext context, final Locale culture, final Object value, final Class destinationType) {
        final RowExtension result;
        // Any value that is not an IRow, including null, becomes null here and ends in the
        // IllegalArgumentException below.
        final IRow row = value instanceof IRow ? (IRow) value : null;

        if (row != null) {
            // Without a write context no property is read, so the tag is always written.
            final IWriteContext writeContext = context.lookup(IWriteContext.class);
            boolean disableUserTags = false;
            if (writeContext != null) {
                disableUserTags = (Boolean) writeContext.getSerializationProperty(Boolean.class, SerializationProperties.DISABLE_USER_TAGS);
                if (!disableUserTags) {
                    // The stripe-specific property is read only when the general one is false;
                    // either one being true suppresses the tag.
                    disableUserTags = (Boolean) writeContext.getSerializationProperty(Boolean.class, SerializationProperties.DISABLE_STRIPE_USER_TAGS);
                }
            }

            result = new RowExtension();
            result.setStyle(row.getStyle());
            result.setInsets(row.getInsets());
            result.setSize(row.getSize());
            result.setMinimumSize(row.getMinimumSize());
            // Suppressing the tag only affects this row's own tag; the label and child row objects
            // below are added unchanged.
            result.setTag(disableUserTags ? null : row.getTag());
            for (ILabel label : row.getLabels()) {
                result.getLabels().add(label);
            }
            // Child rows are added as the same IRow objects; nothing in this method converts them.
            for (IRow innerRow : row.getRows()) {
                result.getRows().add(innerRow);
            }
            return result;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
