package com.syvoto.yfiles.graphml;

import org.w3c.dom.Node;

/**
 * Reading helpers for a parse context.
 */
final class ParseContextExtensions {
  private ParseContextExtensions() {
  }

  /**
   * Reads the object of the expected type that the XML element describes.
   */
  static <T> T deserialize(Class<T> targetType, IParseContext context, Node node) {
    return ElementDeserializer.deserialize(targetType, context, node);
  }
}
