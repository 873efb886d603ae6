/*
 * Turns a bend into a BendExtension for markup output. canConvertTo reports support for the
 * MarkupExtension target. convertTo copies the bend's location into a new extension, and copies
 * its tag too unless the write context disables user tags. Every other target type is passed to
 * the TypeConverter base class.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Converts a standalone <see cref="IBend"/> instance into a corresponding {@link BendExtension}.
 */
@Deprecated
@Internal
public final class BendConverter extends TypeConverter {

    @Override
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
        // Only the MarkupExtension class itself is claimed here; any other type falls through to
        // the base class.
        if (destinationType == MarkupExtension.class) return true;
        return super.canConvertTo(context, destinationType);
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
        // This is an identity comparison, so a request for a subclass of MarkupExtension is not
        // handled here.
        if (destinationType == MarkupExtension.class) {
            BendExtension extension = new BendExtension();
            IBend bend = (IBend) value;
            extension.setLocation(PointD.fromPoint(bend.getLocation()));
            boolean writeUserTag = true;
            // The context may be null or may have no write context; in both cases tags are written
            // by default.
            IWriteContext iwc = context != null ? context.lookup(IWriteContext.class) : null;
            if (iwc != null) {
                if ((Boolean) iwc.getSerializationProperty(Boolean.class, SerializationProperties.DISABLE_USER_TAGS)) {
                    writeUserTag = false;
                }
            }
            // A tag equal to NotSetObject.INSTANCE, or a null tag, leaves the extension's tag at
            // its NotSetObject.INSTANCE default.
            if (writeUserTag && bend.getTag() != NotSetObject.INSTANCE && bend.getTag() != null) {
                if (bend.getTag() == NotSetObject.NULL) {
                    extension.setTag(null);
                } else {
                    extension.setTag(bend.getTag());
                }
            }
            return extension;
        }

        return super.convertTo(context, culture, value, destinationType);
    }
}
