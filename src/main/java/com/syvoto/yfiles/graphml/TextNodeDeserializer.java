/*
 * Turns a TEXT or CDATA XML node into a deserialization result and leaves every other node kind
 * alone, so other handlers can claim it. The raw text becomes the result when the target type
 * accepts a String. Otherwise a ValueSerializer for the target type is tried first and a
 * TypeConverter second, and each successful conversion overwrites the result set by the step
 * before it. Both conversion steps run against one GraphMLParseValueSerializerContext that wraps
 * the parse context.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.LocaleHelper;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.util.typesystem.TypeDescriptor;
import com.syvoto.util.xml.XmlExtensions;
import com.syvoto.util.xml.XmlNodeType;
import com.syvoto.yfiles.system.IValueSerializerContext;
import com.syvoto.yfiles.system.ValueSerializer;

import org.w3c.dom.Node;

/**
 * Helper for deserialization of GraphML text nodes.
 * 
 * The handler handles {@link  XmlNodeType#TEXT  } and
 * {@link  XmlNodeType#CDATA  } nodes by returning the contained text
 * content, converted to the expected target type if necessary.
 * 
 */
public final class TextNodeDeserializer {
    // no instances allowed
    private TextNodeDeserializer() {
    }

    /**
     * Handles text XML nodes.
     * 
     */
    public static final void handleDeserialization(Object sender, HandleDeserializationEventArgs args) {
        boolean controlFlag = GraphMLIOHandler.controlFlag;
        IParseContext context = args.getContext();
        Node xmlNode = args.getXmlNode();
        // Null nodes and nodes of any other kind leave args without a result.
        if (isTextNode(context, xmlNode)) {
            String content = DefaultValueSerializerContext.getTextContent(xmlNode);
            // A null target type accepts anything, and so does any type a String can be assigned
            // to; for example, a target of Object or CharSequence takes the content string
            // unchanged.
            if (args.getTargetType() == null || args.getTargetType().isAssignableFrom(String.class)) {
                // we do not have to convert the string at all, should be the default
                // or simply return the string itself
                args.setResult(content);
                if (!controlFlag) {
                    return;
                }
            }
            // One wrapper is built and shared by both conversion steps, cast to whichever context
            // interface each API expects.
            GraphMLParseValueSerializerContext valueContext = new GraphMLParseValueSerializerContext(args.getContext());
            // when a specific type is expected, we try the ValueSerializer
            ValueSerializer vs = ValueSerializer.getSerializerFor(args.getTargetType(),
                    (IValueSerializerContext) valueContext);
            // canConvertFromString is checked before converting, so content the serializer rejects
            // falls through to the TypeConverter step instead of failing here.
            if (vs != null && vs.canConvertFromString(content, (IValueSerializerContext) valueContext)) {
                args.setResult(vs.convertFromString(content, (IValueSerializerContext) valueContext));
                if (!controlFlag) {
                    return;
                }
            }
            // fall back to TypeConverter conversions
            TypeConverter tc = TypeDescriptor.getConverter(args.getTargetType());
            if (tc != null && tc.canConvertFrom((ITypeDescriptorContext) valueContext, String.class)) {
                // The invariant locale keeps parsing independent of the machine's locale, so text
                // such as "1.5" reads the same on every system.
                args.setResult(
                        tc.convertFrom((ITypeDescriptorContext) valueContext, LocaleHelper.getInvariantLocale(), content));
            }
        }
    }

    /**
     * Returns whether the given xmlNode has a supported text node type.
     */
    private static final boolean isTextNode(IParseContext context, Node node) {
        // Both node kinds carry plain character data; the context parameter plays no part in the
        // check.
        return node != null && (XmlNodeType.TEXT.equals(XmlExtensions.getNodeType(node))
                || XmlNodeType.CDATA.equals(XmlExtensions.getNodeType(node)));
    }
}
