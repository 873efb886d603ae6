/*
 * Handles deserialization events and acts only on element nodes. handleDeserialization gives any
 * element to a new XamlReader and stores what it returns. handlePrimitiveElement resolves the
 * element's namespace and local name through the context's IXamlTypeMapper, then converts the
 * element's text content when the mapped type is primitive or String. Neither handler touches args
 * for nodes that are not elements.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.typesystem.TypeDescriptor;
import com.syvoto.util.typesystem.TypeExtensions;
import com.syvoto.util.xml.XmlExtensions;
import com.syvoto.util.xml.XmlNodeType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for deserializing XAML XML elements when graph data is read.
 * 
 */
public final class XamlDeserializer {
    // no instances allowed
    private XamlDeserializer() {
    }

    /**
     * Deserializes the desired type from the given XML element.
     */
    public static final void handleDeserialization(Object sender, HandleDeserializationEventArgs args) {
        IParseContext ctx = args.getContext();
        Node xmlNode = args.getXmlNode();
        if (isElement(ctx, xmlNode)) {
            try {
                // simply deserialize an object from the XML node
                args.setResult(deserializeXaml(ctx, xmlNode));
            } catch (DeserializationNotSupportedException ex) {
                // The handler signature declares no checked exceptions, so the failure reaches
                // callers as a RuntimeException with the original as its cause.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Deserializes elements that map to primitive types or strings from their text content.
     */
    static final void handlePrimitiveElement(Object sender, HandleDeserializationEventArgs args) {
        // Events that another handler has already handled are skipped, so their result is never
        // overwritten.
        if (!args.isHandled() && XmlNodeType.ELEMENT.equals(XmlExtensions.getNodeType(args.getXmlNode()))) {
            Element element = (Element) args.getXmlNode();
            // The context must provide an IXamlTypeMapper, because the lookup result is used
            // directly.
            IXamlTypeMapper typeMapper = args.getContext().lookup(IXamlTypeMapper.class);
            String localName = XmlExtensions.getXmlName(element).getLocalName();
            Class type = typeMapper.getType(XmlExtensions.getXmlName(element).getNamespaceName(), localName);
            // Names the mapper cannot resolve (null) and non-primitive types are left for other
            // handlers; for example, an element mapped to int with text "42" becomes the converted
            // number.
            if (type != null && (TypeExtensions.isPrimitive(type) || type == String.class)) {
                args.setResult(TypeDescriptor.getConverter(type)
                        .convertFrom(element.getTextContent()));
            }
        }
    }

    /**
     * Deserializes the XML into an object.
     */
    private static final Object deserializeXaml(IParseContext context, Node node)
            throws DeserializationNotSupportedException {
        // A fresh reader is created for every call, so no reader state carries over from one
        // deserialization to the next.
        XamlReader reader = new XamlReader();
        return reader.deserialize(context, node);
    }

    /**
     * Determines if the given xmlNode is an element.
     */
    private static final boolean isElement(IParseContext context, Node node) {
        return XmlNodeType.ELEMENT.equals(XmlExtensions.getNodeType(node));
    }
}
