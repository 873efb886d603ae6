/*
 * Turns a label into a LabelExtension for markup output. It copies style, model parameter, text
 * and tag, and decides which preferred size to record. A write context found through the
 * descriptor context can turn off user tags. It can also supply a predicate that decides, label by
 * label, whether the size is written. Targets other than MarkupExtension are left to the
 * TypeConverter base class.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.Predicate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Converts a standalone <see cref="ILabel"/> instance into a corresponding {@link LabelExtension}.
 */
@Deprecated
@Internal
public final class LabelConverter extends TypeConverter {

    @Override
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
        if (destinationType == MarkupExtension.class) return true;
        return super.canConvertTo(context, destinationType);
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
        if (destinationType == MarkupExtension.class) {
            LabelExtension extension = new LabelExtension();
            ILabel label = (ILabel) value;

            label.getStyle();

            // The style is copied by reference, and null stays null; LabelExtension.provideValue
            // later replaces a null style with UnspecifiedLabelStyle.INSTANCE.
            extension.setStyle(label.getStyle());

            extension.setLabelModelParameter(label.getLabelModelParameter());
            extension.setText(label.getText());
            // The tag is copied here first and cleared below if user tags are disabled.
            extension.setTag(label.getTag());

            SizeD prefSize = label.getPreferredSize();
            IWriteContext iwc = context != null ? context.lookup(IWriteContext.class) : null;

            if (iwc != null) {
                // Disabling user tags replaces the tag copied above with null.
                if ((Boolean) iwc.getSerializationProperty(Boolean.class, SerializationProperties.DISABLE_USER_TAGS))
                    extension.setTag(null);
                Predicate<ILabel> labelSizePredicate = (Predicate<ILabel>) iwc.getSerializationProperty(Predicate.class, SerializationProperties.WRITE_LABEL_SIZE_PREDICATE);
                // Without a predicate every size is written; a label that fails the check gets
                // SizeD.getEmpty() instead of its real size.
                if (labelSizePredicate == null || labelSizePredicate.check(label)) {
                    // Width and height are copied into a new SizeD, so the extension holds no
                    // reference to the label's own size object.
                    extension.setPreferredSize(new SizeD(prefSize.width, prefSize.height));
                } else {
                    extension.setPreferredSize(SizeD.getEmpty());
                }
            } else {
                // Without a write context the real size is always kept.
                extension.setPreferredSize(new SizeD(prefSize.width, prefSize.height));
            }
            return extension;
        }

        return super.convertTo(context, culture, value, destinationType);
    }
}
