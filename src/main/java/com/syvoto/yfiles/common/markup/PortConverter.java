/*
 * Turns a port into a PortExtension for markup output. The location parameter and the style are
 * copied only when they differ from the port view state's not-set placeholders, so unset ones stay
 * null in the extension. The tag is copied unless it is NotSetObject.INSTANCE or the write context
 * disables user tags. Other target types are handled by TypeConverter.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.PortViewStateNotSetParameter;
import com.syvoto.yfiles.graphml.PortViewStateNotSetPortStyle;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

/**
 * Converts a standalone <see cref="IPort"/> instance into a corresponding {@link PortExtension}.
 */
@Deprecated
@Internal
public final class PortConverter extends TypeConverter {
    @Override
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
        if (destinationType == MarkupExtension.class) return true;
        return super.canConvertTo(context, destinationType);
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
        if (destinationType == MarkupExtension.class) {
            PortExtension extension = new PortExtension();
            IPort p = (IPort) value;
            // The placeholder parameter is skipped, leaving null in the extension;
            // PortExtension.provideValue turns that null back into the same placeholder.
            if (p.getLocationModelParameter() != PortViewStateNotSetParameter.PARAMETER_INSTANCE) {
                extension.setLocationModelParameter(p.getLocationModelParameter());
            }
            // The placeholder style is skipped in the same way and is restored by provideValue.
            if (p.getStyle() != PortViewStateNotSetPortStyle.INSTANCE) {
                extension.setStyle(p.getStyle());
            }
            boolean writeUserTag = true;
            // With a null context or no write context, tags are written.
            IWriteContext iwc = context != null ? context.lookup(IWriteContext.class) : null;
            if (iwc != null) {
                if ((Boolean) iwc.getSerializationProperty(Boolean.class, SerializationProperties.DISABLE_USER_TAGS)) {
                    writeUserTag = false;
                }
            }
            // Unlike BendConverter, a null tag is copied here, which replaces the extension's
            // NotSetObject.INSTANCE default with null.
            if (writeUserTag && p.getTag() != NotSetObject.INSTANCE) {
                extension.setTag(p.getTag());
            }
            return extension;
        }
        return super.convertTo(context, culture, value, destinationType);
    }
}
