package com.syvoto.yfiles.graphml;

import org.w3c.dom.Node;

/**
 * Reads an object from an XML element of a GraphML document: the primitive or the XAML object it
 * describes.
 */
final class ElementDeserializer {
  private ElementDeserializer() {
  }

  /**
   * Reads the object of the expected type that the node describes.
   * @throws IllegalArgumentException if no handler can read the node
   */
  static <T> T deserialize(Class<T> targetType, IParseContext context, Node node) {
    HandleDeserializationEventArgs args = new HandleDeserializationEventArgs(context, node, targetType);
    XamlDeserializer.handlePrimitiveElement(null, args);
    if (!args.isHandled()) {
      XamlDeserializer.handleDeserialization(null, args);
    }
    if (!args.isHandled()) {
      throw new IllegalArgumentException("Cannot read " + targetType.getName() + " from " + node);
    }
    return targetType.cast(args.getResult());
  }
}
